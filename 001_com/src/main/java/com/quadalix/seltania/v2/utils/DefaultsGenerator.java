/*
 * Seeds a new task database and brings stored settings forward. generateDefaultLists saves two
 * starting lists and, when the application reports demo use, calls seedDemoDatabase to add list
 * groups, lists, tasks, subtasks, tag groups and tags. A further loop of demo projects, built
 * through createDemoTask, runs only while the demoMode flag is set. Every entity is saved through
 * the DAO's entity manager, and each parent (group, list or parent task) is saved before any
 * object that reads its id. hasDefaultTaskList and hasSystemListGroups only read from the DAO, and
 * upgradeSettingsSchema moves the stored preferences up one schema version at a time.
 */
package com.quadalix.seltania.v2.utils;

import android.content.Context;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.TagGroup;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;

import hugo.weaving.DebugLog;

import java.util.List;
import java.util.TimeZone;

/**
 * Generates the default and demo task lists for new installs and upgrades the settings schema.
 */
public class DefaultsGenerator {


  /**
   * When true, generateDefaultLists makes five outer passes instead of one and opens the
   * demo-project block, where the project and subtask loop counts also become five. It starts
   * false and is private, so only this class can read or change it.
   */
  private static boolean demoMode = false;
  /**
   * Second gate on the demo-project block in generateDefaultLists: that block runs only while this
   * flag is false and demoMode is true. It starts false.
   */
  private static boolean demoDataSeeded = false;

  /**
   * Builds a fixed demo data set on top of the two lists that generateDefaultLists saves just
   * before calling it. It renames one existing list group, creates four more, moves a second
   * existing group to the end, adds eleven lists, fills them with tasks and subtasks, and ends
   * with tag groups and tags. Each object is saved as soon as it is configured, so anything built
   * after it can copy its id or title. Nothing here checks for earlier demo data, so calling it
   * twice creates everything twice.
   */
  private static void seedDemoDatabase(TodoDAO dao) {

    if (Log.debugEnabled)
      Log.debug("SETUP", "Creating demo database");

    // The group is fetched by a fixed id and renamed in place, without a null check, so the code
    // requires that group to exist already. No display order is set for it, unlike the four new
    // groups, which take orders 2 to 5.
    TaskListGroup personalGroup = dao.getTaskListGroupById("2DoCalGroupLists");
    personalGroup.setTitle("PERSONAL");
    personalGroup.save(dao.getEntityManager());

    // Each new group is saved before any list is built for it, because those lists copy the
    // group's id and title. Display orders 2, 3, 4 and 5 follow creation order.
    TaskListGroup workGroup = new TaskListGroup();
    workGroup.setTitle("WORK");
    workGroup.setDisplayOrder(2);
    workGroup.save(dao.getEntityManager());

    TaskListGroup selfImprovementGroup = new TaskListGroup();
    selfImprovementGroup.setTitle("SELF IMPROVEMENT");
    selfImprovementGroup.setDisplayOrder(3);
    selfImprovementGroup.save(dao.getEntityManager());

    TaskListGroup sportsGroup = new TaskListGroup();
    sportsGroup.setTitle("SPORTS");
    sportsGroup.setDisplayOrder(4);
    sportsGroup.save(dao.getEntityManager());

    TaskListGroup travelingGroup = new TaskListGroup();
    travelingGroup.setTitle("TRAVELING");
    travelingGroup.setDisplayOrder(5);
    travelingGroup.save(dao.getEntityManager());

    // The second existing group, also fetched by a fixed id and also required to exist, is only
    // given display order 6, so it sorts after the five groups above. Its title is left alone.
    TaskListGroup smartListsGroup = dao.getTaskListGroupById("2DoCalGroupSmart");
    smartListsGroup.setDisplayOrder(6);
    smartListsGroup.save(dao.getEntityManager());


    // Each new list gets three color components, a display order (Gardening 41, then one higher
    // for each list up to Places to visit at 51), sortBy 1 and sortOrder 0, and the id and title
    // of its group. The lists use the same sort values as the two starting lists.
    TaskList gardeningList = new TaskList(true);
    gardeningList.setTitle("Gardening");
    gardeningList.setRedColor(121);
    gardeningList.setGreenColor(179);
    gardeningList.setBlueColor(92);
    gardeningList.setDisplayOrder(41);
    gardeningList.setSortBy(1);
    gardeningList.setSortOrder(0);
    // The group's title is read after setTitle above, so this list stores "PERSONAL" as its group
    // name, next to the group id from the following line.
    gardeningList.setTaskListGroupName(personalGroup.getTitle());
    gardeningList.setTaskListGroupID(personalGroup.getId());
    gardeningList.save(dao.getEntityManager());

    TaskList diyList = new TaskList(true);
    diyList.setTitle("DIY");
    diyList.setRedColor(232);
    diyList.setGreenColor(219);
    diyList.setBlueColor(59);
    diyList.setDisplayOrder(42);
    diyList.setSortBy(1);
    diyList.setSortOrder(0);
    diyList.setTaskListGroupName(personalGroup.getTitle());
    diyList.setTaskListGroupID(personalGroup.getId());
    diyList.save(dao.getEntityManager());

    // Work is not created here. It is looked up by title among the lists already saved, and if
    // found it is recolored and moved into the new work group, keeping its own display order and
    // sort settings.
    TaskList workList = dao.getTaskListByTitle("Work", false);

    // When the lookup returns null, both this block and the work tasks further down are skipped.
    // Every other list and task in this method is still created.
    if ( workList!= null) {
      workList.setRedColor(80);
      workList.setGreenColor(123);
      workList.setBlueColor(38);
      workList.setTaskListGroupName(workGroup.getTitle());
      workList.setTaskListGroupID(workGroup.getId());
      workList.save(dao.getEntityManager());
    }

    TaskList businessList = new TaskList(true);
    businessList.setTitle("Business");
    businessList.setRedColor(94);
    businessList.setGreenColor(147);
    businessList.setBlueColor(43);
    businessList.setDisplayOrder(43);
    businessList.setSortBy(1);
    businessList.setSortOrder(0);
    businessList.setTaskListGroupName(workGroup.getTitle());
    businessList.setTaskListGroupID(workGroup.getId());
    businessList.save(dao.getEntityManager());

    TaskList researchList = new TaskList(true);
    researchList.setTitle("Research");
    researchList.setRedColor(101);
    researchList.setGreenColor(158);
    researchList.setBlueColor(47);
    researchList.setDisplayOrder(44);
    researchList.setSortBy(1);
    researchList.setSortOrder(0);
    researchList.setTaskListGroupName(workGroup.getTitle());
    researchList.setTaskListGroupID(workGroup.getId());
    // Research, Books and Places to visit are the only new lists that call setAppearInAll(false).
    // The other eight keep whatever the TaskList(true) constructor set.
    researchList.setAppearInAll(false);
    researchList.save(dao.getEntityManager());

    TaskList gymList = new TaskList(true);
    gymList.setTitle("Gym");
    gymList.setRedColor(107);
    gymList.setGreenColor(86);
    gymList.setBlueColor(196);
    gymList.setDisplayOrder(45);
    gymList.setSortBy(1);
    gymList.setSortOrder(0);
    gymList.setTaskListGroupName(selfImprovementGroup.getTitle());
    gymList.setTaskListGroupID(selfImprovementGroup.getId());
    gymList.save(dao.getEntityManager());

    TaskList bookList = new TaskList(true);
    bookList.setTitle("Books");
    bookList.setRedColor(127);
    bookList.setGreenColor(110);
    bookList.setBlueColor(204);
    bookList.setDisplayOrder(46);
    bookList.setSortBy(1);
    bookList.setSortOrder(0);
    bookList.setTaskListGroupName(selfImprovementGroup.getTitle());
    bookList.setTaskListGroupID(selfImprovementGroup.getId());
    bookList.setAppearInAll(false);
    bookList.save(dao.getEntityManager());

    TaskList soccerList = new TaskList(true);
    soccerList.setTitle("Soccer");
    soccerList.setRedColor(232);
    soccerList.setGreenColor(219);
    soccerList.setBlueColor(59);
    soccerList.setDisplayOrder(47);
    soccerList.setSortBy(1);
    soccerList.setSortOrder(0);
    soccerList.setTaskListGroupName(sportsGroup.getTitle());
    soccerList.setTaskListGroupID(sportsGroup.getId());
    soccerList.save(dao.getEntityManager());

    TaskList golfList = new TaskList(true);
    golfList.setTitle("Golf");
    golfList.setRedColor(77);
    golfList.setGreenColor(222);
    golfList.setBlueColor(102);
    golfList.setDisplayOrder(48);
    golfList.setSortBy(1);
    golfList.setSortOrder(0);
    golfList.setTaskListGroupName(sportsGroup.getTitle());
    golfList.setTaskListGroupID(sportsGroup.getId());
    golfList.save(dao.getEntityManager());

    TaskList tennisList = new TaskList(true);
    tennisList.setTitle("Tennis");
    tennisList.setRedColor(121);
    tennisList.setGreenColor(179);
    tennisList.setBlueColor(92);
    tennisList.setDisplayOrder(49);
    tennisList.setSortBy(1);
    tennisList.setSortOrder(0);
    tennisList.setTaskListGroupName(sportsGroup.getTitle());
    tennisList.setTaskListGroupID(sportsGroup.getId());
    tennisList.save(dao.getEntityManager());

    TaskList prepareList = new TaskList(true);
    prepareList.setTitle("Prepare");
    prepareList.setRedColor(239);
    prepareList.setGreenColor(190);
    prepareList.setBlueColor(188);
    prepareList.setDisplayOrder(50);
    prepareList.setSortBy(1);
    prepareList.setSortOrder(0);
    prepareList.setTaskListGroupName(travelingGroup.getTitle());
    prepareList.setTaskListGroupID(travelingGroup.getId());
    prepareList.save(dao.getEntityManager());

    TaskList visitList = new TaskList(true);
    visitList.setTitle("Places to visit");
    visitList.setRedColor(229);
    visitList.setGreenColor(173);
    visitList.setBlueColor(170);
    visitList.setDisplayOrder(51);
    visitList.setSortBy(1);
    visitList.setSortOrder(0);
    visitList.setTaskListGroupName(travelingGroup.getTitle());
    visitList.setTaskListGroupID(travelingGroup.getId());
    visitList.setAppearInAll(false);
    visitList.save(dao.getEntityManager());


    // Home is also found by title. All Home tasks sit inside the null check below, so if no list
    // comes back they are dropped and the rest of the seed data is still built.
    TaskList homeList = dao.getTaskListByTitle("Home", false);

    if (homeList != null) {
      Task callBTTask = new Task(true);
      callBTTask.setTitle("Call BT and ask about the free upgrade");
      callBTTask.setTaskList(homeList);
      // This first task is due at the current instant. Most other dated tasks use
      // TimeUtils.daysFromNowMillis with a day count (1, 2, 20 and so on).
      callBTTask.setDueDate(System.currentTimeMillis());
      callBTTask.save(dao.getEntityManager());

      Task subscribeToMagazineTask = new Task(true);
      subscribeToMagazineTask.setTitle("Renew magazine subscription");
      subscribeToMagazineTask.setStarred(true);
      // Tag text is passed to TagsUtil.resolveTags with a null second argument and a comma
      // separator, and the task stores the serialized result. The Tag entities with these titles
      // are saved near the end of this method, after every task that names them.
      subscribeToMagazineTask.setTags(TagsUtil.serializeTags(TagsUtil.resolveTags("tags: bill", null, ",")));
      subscribeToMagazineTask.setTaskList(homeList);
      subscribeToMagazineTask.setDueDate(TimeUtils.daysFromNowMillis(1));
      subscribeToMagazineTask.setRecurrenceType(258);
      subscribeToMagazineTask.setRecurrenceValue(1);
      subscribeToMagazineTask.save(dao.getEntityManager());

      Task shopForGroceries = new Task(true);
      shopForGroceries.setTitle("Shop for groceries");
      // Given task type 1 and sortBy 1, this task is the parent of the five subtasks that follow.
      // It is saved first so that their setParentTaskID calls read its id.
      shopForGroceries.setTaskType(1);
      shopForGroceries.setSortBy(1);
      shopForGroceries.setTags(TagsUtil.serializeTags(TagsUtil.resolveTags("tags: shop, groceries", null, ",")));
      shopForGroceries.setTaskList(homeList);
      shopForGroceries.setDueDate(TimeUtils.daysFromNowMillis(2));
      shopForGroceries.save(dao.getEntityManager());

      Task buyMilk = new Task(true);
      buyMilk.setTitle("Milk");
      buyMilk.setTaskList(homeList);
      // Each subtask sets its parent only by id and repeats the parent's list. None of the five
      // gets a due date of its own.
      buyMilk.setParentTaskID(shopForGroceries.getId());
      buyMilk.save(dao.getEntityManager());

      Task buyBread = new Task(true);
      buyBread.setTitle("Bread");
      buyBread.setTaskList(homeList);
      buyBread.setParentTaskID(shopForGroceries.getId());
      buyBread.save(dao.getEntityManager());

      Task buyButter = new Task(true);
      buyButter.setTitle("Butter");
      buyButter.setTaskList(homeList);
      buyButter.setParentTaskID(shopForGroceries.getId());
      buyButter.save(dao.getEntityManager());

      Task buyJam = new Task(true);
      buyJam.setTitle("Jam");
      buyJam.setTaskList(homeList);
      buyJam.setParentTaskID(shopForGroceries.getId());
      buyJam.save(dao.getEntityManager());

      Task buyOlives = new Task(true);
      buyOlives.setTitle("Olives");
      buyOlives.setTaskList(homeList);
      buyOlives.setParentTaskID(shopForGroceries.getId());
      buyOlives.save(dao.getEntityManager());

      Task powerWashDriveTask = new Task(true);
      powerWashDriveTask.setTitle("Clean driveway");
      powerWashDriveTask.setNotes("Need powerwash liquid");
      powerWashDriveTask.setTaskList(homeList);
      powerWashDriveTask.setDueDate(TimeUtils.daysFromNowMillis(1));
      powerWashDriveTask.save(dao.getEntityManager());

      Task payCouncilTask = new Task(true);
      payCouncilTask.setTitle("Pay council tax");
      payCouncilTask.setNotes("Complain about refuse collection schedule");
      payCouncilTask.setTaskList(homeList);
      payCouncilTask.setDueDate(TimeUtils.daysFromNowMillis(2));
      payCouncilTask.setRecurrenceType(259);
      payCouncilTask.setRecurrenceValue(1);
      payCouncilTask.save(dao.getEntityManager());

      Task takeGingerToVetTask = new Task(true);
      takeGingerToVetTask.setTitle("Take Ginger to Vet");
      takeGingerToVetTask.setNotes("Buy him a new collar");
      takeGingerToVetTask.setTaskList(homeList);
      takeGingerToVetTask.setDueDate(TimeUtils.daysFromNowMillis(2));
      takeGingerToVetTask.save(dao.getEntityManager());

      Task roofExtensionProject = new Task(true);
      roofExtensionProject.setTitle("Loft extension");
      roofExtensionProject.setNotes("Get a new bedroom and an ensuite build by Spec Builders Inc. Make sure contract covers roof extension, tiling and electrics.");
      // A type 2 task with four children below. Two of the children have earlier dates (18 and 19
      // days out) than this task's 20-day date, and the other two have no date.
      roofExtensionProject.setTaskType(2);
      roofExtensionProject.setSortBy(1);
      roofExtensionProject.setTags(TagsUtil.serializeTags(TagsUtil.resolveTags("tags: builders", null, ",")));
      roofExtensionProject.setTaskList(homeList);
      roofExtensionProject.setDueDate(TimeUtils.daysFromNowMillis(20));
      roofExtensionProject.save(dao.getEntityManager());

      // Besides its parent id, this subtask gets an action type and action value, priority 3, a
      // tag and its own due date. The action fields are stored exactly as given.
      Task discussVolumeTask = new Task(true);
      discussVolumeTask.setTitle("Call council to discuss permitted volume allowance");
      discussVolumeTask.setTaskList(homeList);
      discussVolumeTask.setParentTaskID(roofExtensionProject.getId());
      discussVolumeTask.setActionType(5);
      discussVolumeTask.setActionValue("08081570123");
      discussVolumeTask.setPriority(3);
      discussVolumeTask.setTags(TagsUtil.serializeTags(TagsUtil.resolveTags("tags: call", null, ",")));
      discussVolumeTask.setDueDate(TimeUtils.daysFromNowMillis(18));
      discussVolumeTask.save(dao.getEntityManager());

      Task emailArchitectTask = new Task(true);
      emailArchitectTask.setTitle("Email architect planning permission documents");
      emailArchitectTask.setTaskList(homeList);
      emailArchitectTask.setParentTaskID(roofExtensionProject.getId());
      emailArchitectTask.setTags(TagsUtil.serializeTags(TagsUtil.resolveTags("tags: email", null, ",")));
      emailArchitectTask.setDueDate(TimeUtils.daysFromNowMillis(19));
      emailArchitectTask.save(dao.getEntityManager());

      Task prepareDepositTask = new Task(true);
      prepareDepositTask.setTitle("Pay John advance and confirm start date");
      prepareDepositTask.setTaskList(homeList);
      prepareDepositTask.setParentTaskID(roofExtensionProject.getId());
      prepareDepositTask.setPriority(2);
      prepareDepositTask.setTags(TagsUtil.serializeTags(TagsUtil.resolveTags("tags: payment", null, ",")));
      prepareDepositTask.save(dao.getEntityManager());

      Task buyBalconyTask = new Task(true);
      buyBalconyTask.setTitle("Order ready made balcony");
      buyBalconyTask.setNotes("Call Peter to ask for prices and discounts");
      buyBalconyTask.setTaskList(homeList);
      buyBalconyTask.setActionType(9);
      buyBalconyTask.setActionValue("www.homebuild-supplies.example");
      buyBalconyTask.setParentTaskID(roofExtensionProject.getId());
      buyBalconyTask.save(dao.getEntityManager());

      Task payRentTask = new Task(true);
      payRentTask.setTitle("Pay house rent");
      payRentTask.setTaskList(homeList);
      payRentTask.setDueDate(TimeUtils.daysFromNowMillis(26));
      payRentTask.setRecurrenceType(258);
      payRentTask.setRecurrenceValue(1);
      payRentTask.save(dao.getEntityManager());

      Task cleanAquariumTask = new Task(true);
      cleanAquariumTask.setTitle("Clean aquarium and order new pump");
      cleanAquariumTask.setTaskList(homeList);
      cleanAquariumTask.save(dao.getEntityManager());

      Task giveoutFurnitureAndClothesTask = new Task(true);
      giveoutFurnitureAndClothesTask.setTitle("Give away old clothes and shoes");
      giveoutFurnitureAndClothesTask.setTaskList(homeList);
      giveoutFurnitureAndClothesTask.save(dao.getEntityManager());

      Task sellLaptopTTask = new Task(true);
      sellLaptopTTask.setTitle("Sell old laptop");
      sellLaptopTTask.setTaskList(homeList);
      sellLaptopTTask.save(dao.getEntityManager());

      Task clearGarageTask = new Task(true);
      clearGarageTask.setTitle("Clear garage");
      clearGarageTask.setTaskList(homeList);
      clearGarageTask.save(dao.getEntityManager());
    }

    // From here on, tasks go into lists this method has just created, so they are made whatever
    // the Home and Work lookups returned. Only the Work block below is guarded again.
    Task buySeedsTask = new Task(true);
    buySeedsTask.setTitle("Buy sunflower seeds");
    buySeedsTask.setTaskList(gardeningList);
    buySeedsTask.save(dao.getEntityManager());

    Task buyShovelTask = new Task(true);
    buyShovelTask.setTitle("Clean and sharpen tools");
    buyShovelTask.setTaskList(gardeningList);
    buyShovelTask.save(dao.getEntityManager());

    Task removeMulchTask = new Task(true);
    removeMulchTask.setTitle("Remove excess mulch from crown of plants");
    removeMulchTask.setTaskList(gardeningList);
    removeMulchTask.save(dao.getEntityManager());

    Task pullWeeksTask = new Task(true);
    pullWeeksTask.setTitle("Pull out weeds");
    pullWeeksTask.setTaskList(gardeningList);
    pullWeeksTask.save(dao.getEntityManager());

    Task cutBackGrassTask = new Task(true);
    cutBackGrassTask.setTitle("Cut back grass from verge");
    cutBackGrassTask.setTaskList(gardeningList);
    cutBackGrassTask.save(dao.getEntityManager());

    Task buyNewCompostTask = new Task(true);
    buyNewCompostTask.setTitle("Buy new compost for beds");
    buyNewCompostTask.setTaskList(gardeningList);
    buyNewCompostTask.save(dao.getEntityManager());

    Task plantBulbsTask = new Task(true);
    plantBulbsTask.setTitle("Plant canna and summer bulbs");
    plantBulbsTask.setTaskList(gardeningList);
    plantBulbsTask.save(dao.getEntityManager());

    Task fertilizeTask = new Task(true);
    fertilizeTask.setTitle("Fertilize with Shirleys Harvest");
    fertilizeTask.setTaskList(gardeningList);
    fertilizeTask.save(dao.getEntityManager());

    Task fixSprinklerTask = new Task(true);
    fixSprinklerTask.setTitle("Buy and setup a new sprinkler system");
    fixSprinklerTask.setTaskList(diyList);
    fixSprinklerTask.save(dao.getEntityManager());

    Task tileBathroomTask = new Task(true);
    tileBathroomTask.setTitle("Seal cracks around bottom tiles");
    tileBathroomTask.setTaskList(diyList);
    tileBathroomTask.save(dao.getEntityManager());

    Task fixCrackInWallTask = new Task(true);
    fixCrackInWallTask.setTitle("Fix leak in basement hose lading to the garden");
    fixCrackInWallTask.setTaskList(diyList);
    fixCrackInWallTask.save(dao.getEntityManager());

    Task installRollerBlindTask = new Task(true);
    installRollerBlindTask.setTitle("Install new roller blinds in Jamie's room");
    installRollerBlindTask.setDueDate(TimeUtils.daysFromNowMillis(7));
    installRollerBlindTask.setTaskList(diyList);
    installRollerBlindTask.save(dao.getEntityManager());

    Task buyPowerDrillTask = new Task(true);
    buyPowerDrillTask.setTitle("Buy new power drill");
    buyPowerDrillTask.setTaskList(diyList);
    buyPowerDrillTask.save(dao.getEntityManager());

    Task fixSkirtingBoardTask = new Task(true);
    fixSkirtingBoardTask.setTitle("Fix loose skirting boards in the hallway");
    // This is due at TimeUtils.todayStartMillis() rather than at a day count from now, so it is
    // already due on the day the data is seeded.
    fixSkirtingBoardTask.setDueDate(TimeUtils.todayStartMillis());
    fixSkirtingBoardTask.setTaskList(diyList);
    fixSkirtingBoardTask.save(dao.getEntityManager());

    // The same null guard as the recoloring above: work tasks are added only when the Work list
    // was found. Inside it the weekly report parent is saved before its three subtasks.
    if (workList != null) {
      Task claimExpensesTask = new Task(true);
      claimExpensesTask.setTitle("Reimburse parking ticket");
      claimExpensesTask.setNotes("Payable to Robin Ashdale");
      claimExpensesTask.setTaskList(workList);
      claimExpensesTask.save(dao.getEntityManager());

      Task orderPrinterInkTask = new Task(true);
      orderPrinterInkTask.setTitle("Order printer ink");
      orderPrinterInkTask.setNotes("For HP Officejet Pro");
      orderPrinterInkTask.setTaskList(workList);
      orderPrinterInkTask.setDueDate(TimeUtils.daysFromNowMillis(6));
      orderPrinterInkTask.setTags(TagsUtil.serializeTags(TagsUtil.resolveTags("tags: office", null, ",")));
      orderPrinterInkTask.save(dao.getEntityManager());

      Task orderStationaryTask = new Task(true);
      orderStationaryTask.setTitle("Pick up stationary from Staples");
      orderStationaryTask.setNotes("Get some extra paper clips");
      orderStationaryTask.setTaskList(workList);
      orderStationaryTask.setDueDate(TimeUtils.daysFromNowMillis(6));
      orderStationaryTask.setTags(TagsUtil.serializeTags(TagsUtil.resolveTags("tags: office", null, ",")));
      orderStationaryTask.save(dao.getEntityManager());

      Task weeklyReport = new Task(true);
      weeklyReport.setTitle("Weekly report");
      weeklyReport.setTaskType(1);
      weeklyReport.setSortBy(1);
      weeklyReport.setTags(TagsUtil.serializeTags(TagsUtil.resolveTags("tags: email", null, ",")));
      weeklyReport.setRecurrenceType(257);
      weeklyReport.setRecurrenceValue(1);
      weeklyReport.setTaskList(workList);
      weeklyReport.setDueDate(TimeUtils.daysFromNowMillis(3));
      weeklyReport.save(dao.getEntityManager());

      Task priceAndInvoices = new Task(true);
      priceAndInvoices.setTitle("List bill and payments");
      priceAndInvoices.setTaskList(workList);
      priceAndInvoices.setParentTaskID(weeklyReport.getId());
      priceAndInvoices.save(dao.getEntityManager());

      Task progressOnDeliverables = new Task(true);
      progressOnDeliverables.setTitle("Progress on deliverables");
      progressOnDeliverables.setTaskList(workList);
      progressOnDeliverables.setParentTaskID(weeklyReport.getId());
      progressOnDeliverables.save(dao.getEntityManager());

      Task equipmentMaintenanceTask = new Task(true);
      equipmentMaintenanceTask.setTitle("Equipment maintenance expenditure");
      equipmentMaintenanceTask.setTaskList(workList);
      equipmentMaintenanceTask.setParentTaskID(weeklyReport.getId());
      equipmentMaintenanceTask.save(dao.getEntityManager());
    }

    // A type 2 parent in the Business list with priority 3 and a due date of now. The next three
    // tasks point to it by id, and the three after them are top-level tasks in the same list.
    Task orderNewWebsiteTask = new Task(true);
    orderNewWebsiteTask.setTitle("Artwork and state of things");
    orderNewWebsiteTask.setTaskType(2);
    orderNewWebsiteTask.setSortBy(1);
    orderNewWebsiteTask.setTaskList(businessList);
    orderNewWebsiteTask.setPriority(3);
    orderNewWebsiteTask.setDueDate(System.currentTimeMillis());
    orderNewWebsiteTask.save(dao.getEntityManager());

    Task finalizeMockupsTask = new Task(true);
    finalizeMockupsTask.setTitle("Finalize mock-ups");
    finalizeMockupsTask.setTaskList(businessList);
    finalizeMockupsTask.setParentTaskID(orderNewWebsiteTask.getId());
    finalizeMockupsTask.save(dao.getEntityManager());

    Task clientApprovalTask = new Task(true);
    clientApprovalTask.setTitle("Client approval and discuss next steps");
    clientApprovalTask.setTaskList(businessList);
    clientApprovalTask.setParentTaskID(orderNewWebsiteTask.getId());
    clientApprovalTask.save(dao.getEntityManager());

    Task ganttGharptTask = new Task(true);
    ganttGharptTask.setTitle("Build prototype and build feature list");
    ganttGharptTask.setTaskList(businessList);
    ganttGharptTask.setParentTaskID(orderNewWebsiteTask.getId());
    ganttGharptTask.save(dao.getEntityManager());

    Task printVATTask = new Task(true);
    printVATTask.setTitle("Print VATs");
    printVATTask.setTaskList(businessList);
    printVATTask.save(dao.getEntityManager());

    Task getBankStatementsTask = new Task(true);
    getBankStatementsTask.setTitle("Print bank statements");
    getBankStatementsTask.setTaskList(businessList);
    getBankStatementsTask.save(dao.getEntityManager());

    Task takeCarToServiceTask = new Task(true);
    takeCarToServiceTask.setTitle("Schedule next weeks board meeting");
    takeCarToServiceTask.setTaskList(businessList);
    takeCarToServiceTask.setDueDate(TimeUtils.daysFromNowMillis(3));
    takeCarToServiceTask.setTags(TagsUtil.serializeTags(TagsUtil.resolveTags("tags: meeting", null, ",")));
    takeCarToServiceTask.save(dao.getEntityManager());


    Task googleAdsTask = new Task(true);
    googleAdsTask.setTitle("Study most recent WebDAV revisions");
    googleAdsTask.setTaskList(researchList);
    googleAdsTask.save(dao.getEntityManager());

    Task socialMediaTask = new Task(true);
    socialMediaTask.setTitle("Experiment with the new FTP protocol and internal prototype");
    socialMediaTask.setTaskList(researchList);
    socialMediaTask.save(dao.getEntityManager());

    Task e2proTask = new Task(true);
    e2proTask.setTitle("Try out the new incremental cloud sync solution");
    e2proTask.setTaskList(researchList);
    e2proTask.save(dao.getEntityManager());

    Task introductionToRTask = new Task(true);
    introductionToRTask.setTitle("Using  Swift with Cocoa and Objective-C");
    introductionToRTask.setTaskList(bookList);
    introductionToRTask.save(dao.getEntityManager());

    Task clojureTask = new Task(true);
    clojureTask.setTitle("The Swift Programming Language");
    clojureTask.setTaskList(bookList);
    clojureTask.save(dao.getEntityManager());

    Task startupTask = new Task(true);
    startupTask.setTitle("AppleScript 1-2-3");
    startupTask.setTaskList(bookList);
    startupTask.save(dao.getEntityManager());

    Task morningRunTask = new Task(true);
    morningRunTask.setTitle("Run 2 miles");
    morningRunTask.setDueDate(TimeUtils.todayStartMillis());
    // This is the only Gym task with a due date and a recurrence. Its date starts at the start of
    // today, and the other two Gym tasks have neither.
    morningRunTask.setRecurrenceType(256);
    morningRunTask.setRecurrenceValue(1);
    morningRunTask.setTaskList(gymList);
    morningRunTask.save(dao.getEntityManager());

    Task upperWeightTask = new Task(true);
    upperWeightTask.setTitle("Shoulders, biceps and chest");
    upperWeightTask.setTaskList(gymList);
    upperWeightTask.save(dao.getEntityManager());

    Task lowerWeightTask = new Task(true);
    lowerWeightTask.setTitle("Cardio and legs");
    lowerWeightTask.setTaskList(gymList);
    lowerWeightTask.save(dao.getEntityManager());

    Task notifyParentsTask = new Task(true);
    notifyParentsTask.setTitle("Call Phill and ask him for the final list");
    notifyParentsTask.setNotes("Ask to email administration and request parents to sign and return approval forms.");
    notifyParentsTask.setTaskList(soccerList);
    notifyParentsTask.setActionType(5);
    notifyParentsTask.setActionValue("07700900123");
    notifyParentsTask.setPriority(3);
    notifyParentsTask.setTags(TagsUtil.serializeTags(TagsUtil.resolveTags("tags: call, match", null, ",")));
    notifyParentsTask.save(dao.getEntityManager());


    Task buildNewGoalTask = new Task(true);
    buildNewGoalTask.setTitle("Call Martha and ask to arrange for a new Net");
    buildNewGoalTask.setTaskList(soccerList);
    buildNewGoalTask.setTags(TagsUtil.serializeTags(TagsUtil.resolveTags("tags: call", null, ",")));
    buildNewGoalTask.save(dao.getEntityManager());

    Task cleanFloodLitTask = new Task(true);
    cleanFloodLitTask.setTitle("Ask George in Council to arrange for night lamps");
    cleanFloodLitTask.setTaskList(soccerList);
    cleanFloodLitTask.setPriority(2);
    cleanFloodLitTask.save(dao.getEntityManager());


    // This is the only task placed in the Golf list, and the Tennis list gets none. It uses
    // recurrence pair 257/1 and a due date three days out.
    Task getDogFoodTask = new Task(true);
    getDogFoodTask.setTitle("Practice with Jeremy at driving range");
    getDogFoodTask.setSortBy(1);
    getDogFoodTask.setRecurrenceType(257);
    getDogFoodTask.setRecurrenceValue(1);
    getDogFoodTask.setTaskList(golfList);
    getDogFoodTask.setDueDate(TimeUtils.daysFromNowMillis(3));
    getDogFoodTask.save(dao.getEntityManager());

    Task getLegPadsTask = new Task(true);
    getLegPadsTask.setTitle("Buy new gloves");
    getLegPadsTask.setTaskList(soccerList);
    getLegPadsTask.save(dao.getEntityManager());

    // The trip task is saved without a due date. Its date is set afterwards through the DAO
    // instead of with setDueDate.
    Task tripToUKCanadaTask = new Task(true);
    tripToUKCanadaTask.setTitle("Trip to Canberra");
    tripToUKCanadaTask.setTaskList(prepareList);
    tripToUKCanadaTask.setTaskType(1);
    tripToUKCanadaTask.setTags(TagsUtil.serializeTags(TagsUtil.resolveTags("tags: trip", null, ",")));
    tripToUKCanadaTask.save(dao.getEntityManager());

    // The saved task and a date 60 days out go through the DAO's updateTaskDate with scope
    // UPDATED_FROM_OTHER, so the change follows the DAO's own update path rather than a plain
    // field write. The two subtasks are created only after this call.
    dao.updateTaskDate(tripToUKCanadaTask, TimeUtils.daysFromNowMillis(60), false, false,
            true, true, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_OTHER, false);

    Task discussRouteTask = new Task(true);
    discussRouteTask.setTitle("Call tarvel agent");
    discussRouteTask.setNotes("Discuss best route and stopovers");
    discussRouteTask.setTaskList(prepareList);
    discussRouteTask.setTags(TagsUtil.serializeTags(TagsUtil.resolveTags("tags: call", null, ",")));
    discussRouteTask.setParentTaskID(tripToUKCanadaTask.getId());
    discussRouteTask.save(dao.getEntityManager());

    Task arrangeAirportTransport = new Task(true);
    arrangeAirportTransport.setTitle("Call airlines and confirm booking");
    arrangeAirportTransport.setTaskList(prepareList);
    arrangeAirportTransport.setTags(TagsUtil.serializeTags(TagsUtil.resolveTags("tags: call", null, ",")));
    arrangeAirportTransport.setParentTaskID(tripToUKCanadaTask.getId());
    arrangeAirportTransport.save(dao.getEntityManager());

    Task museumTask = new Task(true);
    museumTask.setTitle("Natural History Museum");
    museumTask.setTaskList(visitList);
    museumTask.save(dao.getEntityManager());

    Task seaLifeTask = new Task(true);
    seaLifeTask.setTitle("Sea Life");
    seaLifeTask.setTaskList(visitList);
    seaLifeTask.save(dao.getEntityManager());

    Task altonTask = new Task(true);
    altonTask.setTitle("Alton Towers Resort");
    altonTask.setTaskList(visitList);
    altonTask.save(dao.getEntityManager());

    Task warwickTask = new Task(true);
    warwickTask.setTitle("Warwick Castle");
    warwickTask.setTaskList(visitList);
    warwickTask.save(dao.getEntityManager());

    Task lakeDistrictTask = new Task(true);
    lakeDistrictTask.setTitle("Lake District");
    lakeDistrictTask.setTaskList(visitList);
    lakeDistrictTask.save(dao.getEntityManager());

    Task disneyTask = new Task(true);
    disneyTask.setTitle("Disney World");
    disneyTask.setTaskList(visitList);
    disneyTask.save(dao.getEntityManager());


    // The four tag groups are saved before any tag so that each tag can copy its group's id and
    // title. SHOPPING gets three tags, WORK four, HOME three and PEOPLE three.
    TagGroup shopping = new TagGroup();
    shopping.setTitle("SHOPPING");
    shopping.save(dao.getEntityManager());

    TagGroup work = new TagGroup();
    work.setTitle("WORK");
    work.save(dao.getEntityManager());
    
    TagGroup home = new TagGroup();
    home.setTitle("HOME");
    home.save(dao.getEntityManager());
    
    TagGroup people = new TagGroup();
    people.setTitle("PEOPLE");
    people.save(dao.getEntityManager());
    
    Tag shop = new Tag();
    shop.setTagGroupID(shopping.getId());
    shop.setTagGroupName(shopping.getTitle());
    shop.setTitle("shop");
    shop.save(dao.getEntityManager());
    
    Tag groceries = new Tag();
    groceries.setTagGroupID(shopping.getId());
    groceries.setTagGroupName(shopping.getTitle());
    groceries.setTitle("groceries");
    groceries.save(dao.getEntityManager());
    
    Tag eBay = new Tag();
    eBay.setTagGroupID(shopping.getId());
    eBay.setTagGroupName(shopping.getTitle());
    eBay.setTitle("eBay");
    eBay.save(dao.getEntityManager());

    Tag callTag = new Tag();
    callTag.setTagGroupID(work.getId());
    callTag.setTagGroupName(work.getTitle());
    callTag.setTitle("call");
    callTag.save(dao.getEntityManager());

    Tag officeTag = new Tag();
    officeTag.setTagGroupID(work.getId());
    officeTag.setTagGroupName(work.getTitle());
    officeTag.setTitle("office");
    officeTag.save(dao.getEntityManager());

    Tag meetingTag = new Tag();
    meetingTag.setTagGroupID(work.getId());
    meetingTag.setTagGroupName(work.getTitle());
    meetingTag.setTitle("meeting");
    meetingTag.save(dao.getEntityManager());

    Tag emailTag = new Tag();
    emailTag.setTagGroupID(work.getId());
    emailTag.setTagGroupName(work.getTitle());
    emailTag.setTitle("email");
    emailTag.save(dao.getEntityManager());

    Tag billTag = new Tag();
    billTag.setTagGroupID(home.getId());
    billTag.setTagGroupName(home.getTitle());
    billTag.setTitle("bill");
    billTag.save(dao.getEntityManager());

    Tag matchTag = new Tag();
    matchTag.setTagGroupID(home.getId());
    matchTag.setTagGroupName(home.getTitle());
    matchTag.setTitle("match");
    matchTag.save(dao.getEntityManager());

    Tag builderTag = new Tag();
    builderTag.setTagGroupID(home.getId());
    builderTag.setTagGroupName(home.getTitle());
    builderTag.setTitle("builders");
    builderTag.save(dao.getEntityManager());

    Tag johnTag = new Tag();
    johnTag.setTagGroupID(people.getId());
    johnTag.setTagGroupName(people.getTitle());
    johnTag.setTitle("john");
    johnTag.save(dao.getEntityManager());

    Tag williamTag = new Tag();
    williamTag.setTagGroupID(people.getId());
    williamTag.setTagGroupName(people.getTitle());
    williamTag.setTitle("william");
    williamTag.save(dao.getEntityManager());

    Tag josephTag = new Tag();
    josephTag.setTagGroupID(people.getId());
    josephTag.setTagGroupName(people.getTitle());
    josephTag.setTitle("joseph");
    josephTag.save(dao.getEntityManager());

    // Unlike the thirteen tags before it, this last tag sets no group id or group name.
    Tag visitTag = new Tag();
    visitTag.setTitle("visit");
    visitTag.save(dao.getEntityManager());

    // Only the Places to visit list is announced through BroadcastManager. The other groups,
    // lists, tasks and tags created above get no broadcast from this method.
    BroadcastManager.notifyListUpdated(visitList);
  }


  /**
   * Returns true when the DAO returns a list for type 1. The list object itself is discarded, so
   * this only tests whether one exists.
   */
  public static boolean hasDefaultTaskList(final TodoDAO dao) {
    TaskList list1 = dao.getTaskListByType(1);
    return list1 != null;
  }

  /**
   * Scans the groups returned for arguments (true, false) and returns true at the first one
   * SystemListUtils reports as a system group. A null result logs one warning and returns false. A
   * non-null list with no system group, including an empty one, logs the other warning and also
   * returns false.
   */
  public static boolean hasSystemListGroups(final TodoDAO dao) {
    List<TaskListGroup> groups = dao.getTaskListGroups(true, false);
    if (groups == null) {
      Log.warn("DEBUG", "No list groups found at launch!");
      return false;
    }

    for (TaskListGroup listGroup : groups) {
      if (SystemListUtils.isSystemGroup(listGroup))
        return true;
    }
    // Reached only after every group has been checked without a match.
    Log.warn("DEBUG", "System list groups Not Found!");
    return false;
  }


  /**
   * Saves two starting lists titled from string resources, seeds demo data when the application
   * reports demo use, and returns whether every pass succeeded. Each outer pass builds new list
   * objects, so with demoMode set (five passes) there would be five pairs of starting lists, and
   * seedDemoDatabase would run once per pass. With demoMode false, one pass runs and the
   * demo-project block is skipped.
   */
  @DebugLog
  public static boolean generateDefaultLists(final TodoDAO dao) {

    // The logged flag is the same isUsingDemo check that later decides whether seedDemoDatabase
    // runs.
    if (Log.debugEnabled)
      Log.debug("SETUP", "Generating Default Lists, is using demo? " + A2DOApplication.getInstance().isUsingDemo());

    // repeat is the number of outer passes: 1 normally and 5 when demoMode is set.
    int repeat = 1;
    if (demoMode)
      repeat = 5;

    // This context supplies the demo-project strings below. The two list titles read their strings
    // from A2DOApplication.getContext() directly.
    Context context = A2DOApplication.getContext();
    for (int i = 0; i < repeat; i++) {
      // Any exception thrown within one pass is logged and the method returns false at once.
      // Whatever that pass had already saved stays in the database.
      try {
        // Both lists are created anew on each pass, so no entity carries over from one pass to the
        // next.
        TaskList list1 = new TaskList(true);
        TaskList list2 = new TaskList(true);

        list1.setTitle(A2DOApplication.getContext().getString(R.string.home));
        // list1 gets color (50, 137, 210) and display order 1, and list2 gets (55, 148, 23) and
        // display order 2. Both use sortBy 1 and sortOrder 0.
        list1.setRedColor(50);
        list1.setGreenColor(137);
        list1.setBlueColor(210);
        list1.setSortBy(1);
        list1.setSortOrder(0);
        list1.setDisplayOrder(1);

        list2.setTitle(A2DOApplication.getContext().getString(R.string.default_list_name_work));
        list2.setRedColor(55);
        list2.setGreenColor(148);
        list2.setBlueColor(23);
        list2.setSortBy(1);
        list2.setSortOrder(0);
        list2.setDisplayOrder(2);

        // Both lists are saved before seeding because seedDemoDatabase finds lists through the DAO
        // by title, and demo tasks later attach to list1.
        list1.save(dao.getEntityManager());
        list2.save(dao.getEntityManager());

        // seedDemoDatabase is called inside the pass loop, so with several passes its whole fixed
        // data set would be created again on each pass.
        if (A2DOApplication.getInstance().isUsingDemo())
          seedDemoDatabase(dao);

        // Within the block below, which requires demoMode, projCount and the taskCount set further
        // down are both 5.
        int projCount = 1;
        if (demoMode)
          projCount = 5;

        // Runs only when demoMode is set and demoDataSeeded is false. The user time zone is read
        // once and used for every dated demo task in the block.
        if (!demoDataSeeded && demoMode) {
          TimeZone zone = TimeUtils.getUserTimeZone();

          // Each of the projCount iterations saves one project task in list1 and then fills it in
          // the inner loop.
          for (int p = 0; p < projCount; p++) {

            Log.debug("SETUP", "Project count: " + p);

            // The project gets type 2, sortBy 1, sortOrder 1, and a title and notes from string
            // resources. It is saved before the inner loop so that every createDemoTask call can
            // take its id.
            Task demo0 = new Task();
            demo0.setTaskType(2);
            demo0.setTitle(context.getString(R.string.demo_project_title));
            demo0.setTaskList(list1);
            demo0.setNotes(context.getString(R.string.demo_project_note));
            demo0.setSortBy(1);
            demo0.setSortOrder(1);

            demo0.save(dao.getEntityManager());

            int taskCount = 1;
            if (demoMode)
              taskCount = 5;

            // System.gc() only asks the runtime to collect garbage, and nothing below depends on
            // whether a collection happens.
            System.gc();

            // Each inner iteration adds 21 subtasks under demo0 and, because demoMode holds here,
            // 10 top-level tasks. One project therefore gets 5 × 31 = 155 tasks, and the block
            // adds 5 × 155 = 775 tasks in each outer pass.
            for (int t = 0; t < taskCount; t++) {
              Log.debug("SETUP", "Subtask count: " + t);

              // idx starts at t and is pre-incremented before every call, so display orders start
              // at t + 1. For t = 0 the subtasks get 1 to 21 and the top-level tasks 22 to 31. For
              // t = 1 every order shifts up by one, so orders from different iterations overlap.
              int idx = t;

              // NO_DATE_MILLIS leaves these subtasks without a due date
              String demo1Title = context.getString(R.string.demo_1_title);
              String demo1Note = context.getString(R.string.demo_1_note);
              // Priorities step down over the first four subtasks (3, 2, 1, 0), and every later
              // demo task in this loop uses 0.
              createDemoTask(dao, list1, demo0, demo1Title,
                      demo1Note, ++idx, false,
                      3, TimeUtils.NO_DATE_MILLIS);

              String demo11Title = context.getString(R.string.demo_1_1_title);
              String demo11Note = context.getString(R.string.demo_1_1_note);
              createDemoTask(dao, list1, demo0, demo11Title,
                      demo11Note, ++idx, false,
                      2, TimeUtils.NO_DATE_MILLIS);


              String demo2Title = context.getString(R.string.demo_2_title);
              String demo2Note = context.getString(R.string.demo_2_note);
              createDemoTask(dao, list1, demo0, demo2Title,
                      demo2Note, ++idx, false,
                      1, TimeUtils.NO_DATE_MILLIS);


              String demo3Title = context.getString(R.string.demo_3_title);
              String demo3Note = context.getString(R.string.demo_3_note);
              createDemoTask(dao, list1, demo0, demo3Title,
                      demo3Note, ++idx, false,
                      0, TimeUtils.NO_DATE_MILLIS);


              String demo4Title = context.getString(R.string.demo_4_title);
              String demo4Note = context.getString(R.string.demo_4_note);
              createDemoTask(dao, list1, demo0, demo4Title,
                      demo4Note, ++idx, false,
                      0, TimeUtils.NO_DATE_MILLIS);


              String demo5Title = context.getString(R.string.demo_5_title);
              String demo5Note = context.getString(R.string.demo_5_note);
              createDemoTask(dao, list1, demo0, demo5Title,
                      demo5Note, ++idx, false,
                      0, TimeUtils.NO_DATE_MILLIS);


              String demo6Title = context.getString(R.string.demo_6_title);
              String demo6Note = context.getString(R.string.demo_6_note);
              createDemoTask(dao, list1, demo0, demo6Title,
                      demo6Note, ++idx, false,
                      0, TimeUtils.NO_DATE_MILLIS);


              String demo7Title = context.getString(R.string.demo_7_title);
              String demo7Note = context.getString(R.string.demo_7_note);
              createDemoTask(dao, list1, demo0, demo7Title,
                      demo7Note, ++idx, false,
                      0, TimeUtils.NO_DATE_MILLIS);

              String demo71Title = context.getString(R.string.demo_7_1_title);
              String demo71Note = context.getString(R.string.demo_7_1_note);
              createDemoTask(dao, list1, demo0, demo71Title,
                      demo71Note, ++idx, false,
                      0, TimeUtils.NO_DATE_MILLIS);


              String demo8Title = context.getString(R.string.demo_8_title);
              String demo8Note = context.getString(R.string.demo_8_note);
              createDemoTask(dao, list1, demo0, demo8Title,
                      demo8Note, ++idx, false,
                      0, TimeUtils.NO_DATE_MILLIS);


              String demo9Title = context.getString(R.string.demo_9_title);
              String demo9Note = context.getString(R.string.demo_9_note);
              createDemoTask(dao, list1, demo0, demo9Title,
                      demo9Note, ++idx, false,
                      0, TimeUtils.NO_DATE_MILLIS);


              String demo10Title = context.getString(R.string.demo_10_title);
              String demo10Note = context.getString(R.string.demo_10_note);
              createDemoTask(dao, list1, demo0, demo10Title,
                      demo10Note, ++idx, false,
                      0, TimeUtils.NO_DATE_MILLIS);


              String demo11Title2 = context.getString(R.string.demo_11_title);
              String demo11Note2 = context.getString(R.string.demo_11_note);
              // This is the only demo subtask created starred.
              createDemoTask(dao, list1, demo0, demo11Title2,
                      demo11Note2, ++idx, true,
                      0, TimeUtils.NO_DATE_MILLIS);


              String demo12Title = context.getString(R.string.demo_12_title);
              String demo12Note = context.getString(R.string.demo_12_note);
              createDemoTask(dao, list1, demo0, demo12Title,
                      demo12Note, ++idx, false,
                      0, TimeUtils.NO_DATE_MILLIS);


              String demo14Title = context.getString(R.string.demo_14_title);
              String demo14Note = context.getString(R.string.demo_14_note);
              createDemoTask(dao, list1, demo0, demo14Title,
                      demo14Note, ++idx, false,
                      0, TimeUtils.NO_DATE_MILLIS);


              String demo16Title = context.getString(R.string.demo_16_title);
              String demo16Note = context.getString(R.string.demo_16_note);
              createDemoTask(dao, list1, demo0, demo16Title,
                      demo16Note, ++idx, false,
                      0, TimeUtils.NO_DATE_MILLIS);


              String demo21Title = context.getString(R.string.demo_21_title);
              String demo21Note = context.getString(R.string.demo_21_note);
              createDemoTask(dao, list1, demo0, demo21Title,
                      demo21Note, ++idx, false,
                      0, TimeUtils.NO_DATE_MILLIS);


              String demo22Title = context.getString(R.string.demo_22_title);
              String demo22Note = context.getString(R.string.demo_22_note);
              createDemoTask(dao, list1, demo0, demo22Title,
                      demo22Note, ++idx, false,
                      0, TimeUtils.NO_DATE_MILLIS);


              String demo23Title = context.getString(R.string.demo_23_title);
              String demo23Note = context.getString(R.string.demo_23_note);
              createDemoTask(dao, list1, demo0, demo23Title,
                      demo23Note, ++idx, false,
                      0, TimeUtils.NO_DATE_MILLIS);


              String demo24Title = context.getString(R.string.demo_24_title);
              String demo24Note = context.getString(R.string.demo_24_note);
              createDemoTask(dao, list1, demo0, demo24Title,
                      demo24Note, ++idx, false,
                      0, TimeUtils.NO_DATE_MILLIS);


              String demo25Title = context.getString(R.string.demo_25_title);
              String demo25Note = context.getString(R.string.demo_25_note);
              // Unlike the subtasks above, which have no due date, this one is due 6 days from
              // today in the default zone.
              createDemoTask(dao, list1, demo0, demo25Title,
                      demo25Note, ++idx, false,
                      0, TimeUtils.dayOffsetMillis(6, zone));

              // demoMode is already known to be set inside this block, so these ten tasks are
              // added on every inner iteration. They pass a null parent, so they are not attached
              // to demo0.
              if (demoMode) {

                String demo1Title0 = context.getString(R.string.demo_1_title);
                String demo1Note0 = context.getString(R.string.demo_1_note);
                // The first three top-level tasks share one due date, computed by
                // TimeUtils.addPeriod from the start of today in the user zone, with -1 as the
                // third period argument.
                createDemoTask(dao, list1, null, demo1Title0,
                        demo1Note0, ++idx, false,
                        0, TimeUtils.addPeriod(0, 0, -1, 0, TimeUtils.todayStartMillis(zone), zone));

                String demo2Title0 = context.getString(R.string.demo_2_title);
                String demo2Note0 = context.getString(R.string.demo_2_note);
                createDemoTask(dao, list1, null, demo2Title0,
                        demo2Note0, ++idx, false,
                        0, TimeUtils.addPeriod(0, 0, -1, 0, TimeUtils.todayStartMillis(zone), zone));

                String demo3Title0 = context.getString(R.string.demo_3_title);
                String demo3Note0 = context.getString(R.string.demo_3_note);
                createDemoTask(dao, list1, null, demo3Title0,
                        demo3Note0, ++idx, false,
                        0, TimeUtils.addPeriod(0, 0, -1, 0, TimeUtils.todayStartMillis(zone), zone));

                String demo4Title0 = context.getString(R.string.demo_4_title);
                String demo4Note0 = context.getString(R.string.demo_4_note);
                // These two use daysAgoMillis(7, zone), and the next four use day offsets 15, -5,
                // -3 and 4, so the top-level tasks get a spread of different due dates.
                createDemoTask(dao, list1, null, demo4Title0,
                        demo4Note0, ++idx, false,
                        0, TimeUtils.daysAgoMillis(7, zone));

                String demo5Title0 = context.getString(R.string.demo_5_title);
                String demo5Note0 = context.getString(R.string.demo_5_note);
                createDemoTask(dao, list1, null, demo5Title0,
                        demo5Note0, ++idx, false,
                        0, TimeUtils.daysAgoMillis(7, zone));

                String demo6Title0 = context.getString(R.string.demo_6_title);
                String demo6Note0 = context.getString(R.string.demo_6_note);
                createDemoTask(dao, list1, null, demo6Title0,
                        demo6Note0, ++idx, false,
                        0, TimeUtils.dayOffsetMillis(15, zone));

                String demo7Title0 = context.getString(R.string.demo_7_title);
                String demo7Note0 = context.getString(R.string.demo_7_note);
                createDemoTask(dao, list1, null, demo7Title0,
                        demo7Note0, ++idx, false,
                        0, TimeUtils.dayOffsetMillis(-5, zone));

                String demo8Title0 = context.getString(R.string.demo_8_title);
                String demo8Note0 = context.getString(R.string.demo_8_note);
                createDemoTask(dao, list1, null, demo8Title0,
                        demo8Note0, ++idx, false,
                        0, TimeUtils.dayOffsetMillis(-3, zone));

                String demo9Title0 = context.getString(R.string.demo_9_title);
                String demo9Note0 = context.getString(R.string.demo_9_note);
                createDemoTask(dao, list1, null, demo9Title0,
                        demo9Note0, ++idx, false,
                        0, TimeUtils.dayOffsetMillis(4, zone));

                String demo10Title0 = context.getString(R.string.demo_10_title);
                String demo10Note0 = context.getString(R.string.demo_10_note);
                // The last offset depends on the inner loop: t + 5 gives 5 for t = 0 and 9 for t =
                // 4, so each iteration's copy of this task gets a different date.
                createDemoTask(dao, list1, null, demo10Title0,
                        demo10Note0, ++idx, false,
                        0, TimeUtils.dayOffsetMillis(t + 5, zone));

              }
            }

          }
        }
      } catch (Exception e) {
        // Only the exception's string form is logged, and the loop stops here, so no later pass
        // runs.
        Log.warn("SETUP", "Default list generation failed: " + e);
        return false;
      }

    }
    // This returns true only when every pass finished without an exception.
    return true;
  }

  /**
   * Builds and saves one plain task (type 0) in taskList, with the given starred state and
   * priority. A null parentTask makes a top-level task. A
   * non-null parentTask must already be saved so that its id is valid.
   */
  public static Task createDemoTask(final TodoDAO dao,
                                    final TaskList taskList,
                                    final Task parentTask,
                                    final String title,
                                    final String notes, int idx,
                                    final boolean starred,
                                    final int priority,
                                    final long dueDate) {
    // The helper uses the same Task(true) constructor as the seed data and sets every field from
    // its arguments before a single save.
    Task taskDemo = new Task(true);

    taskDemo.setTaskList(taskList);
    // Type 0 is fixed here, so this helper cannot make project tasks. demo0 is built directly to
    // get type 2.
    taskDemo.setTaskType(0);
    taskDemo.setTitle(title);
    taskDemo.setNotes(notes);
    // idx becomes the display order exactly as passed. The caller's increments decide it, and
    // nothing here checks that it is unique.
    taskDemo.setDisplayOrder(idx);
    taskDemo.setStarred(starred);
    taskDemo.setPriority(priority);
    // dueDate is stored as given, including TimeUtils.NO_DATE_MILLIS for the undated subtasks.
    taskDemo.setDueDate(dueDate);

    // With a null parent no parent id is set at all, so the task keeps whatever the constructor
    // gave it.
    if (parentTask != null)
      taskDemo.setParentTaskID(parentTask.getId());

    taskDemo.save(dao.getEntityManager());

    // The saved task is returned, but the calls in this class ignore the result.
    return taskDemo;

  }

  /**
   * Brings the stored preferences up to schema 2.1 in steps. Each block runs only when the stored
   * schema number is below its target and writes that target last, so later blocks see the new
   * number. On a first launch nothing is stored, the 1.4 default sends control into the first
   * block, and every block then runs in order. Starting from a stored 1.8, only the 1.9, 2.0 and
   * 2.1 blocks run.
   */
  public static void upgradeSettingsSchema(final Context context) {
    //"1.5"
    if (AppSettings.getFloatSetting(context, R.string.prefs_settings_schema, 1.4f) < 1.5f) {
      // The database migration runs before the version is written. If it throws, the stored value
      // stays below 1.5 and this step runs again on the next call.
      A2DOApplication.getTodoDAO().migrateSchema15();
      AppSettings.setFloatSetting(context, R.string.prefs_settings_schema, 1.5f);
    }

    //"1.6"
    if (AppSettings.getFloatSetting(context, R.string.prefs_settings_schema, 1.5f) < 1.6f) {
      // Once the first block has run or been skipped, a schema value of at least 1.5 is stored, so
      // the default argument in this and later reads is only a fallback.
      AppSettings.setBooleanSetting(context, R.string.prefs_show_ongoing_notification, true);
      AppSettings.setFloatSetting(context, R.string.prefs_settings_schema, 1.6f);
    }

    if (AppSettings.getFloatSetting(context, R.string.prefs_settings_schema, 1.6f) < 1.7f) {

      // The 1.7 step writes 33 preferences without reading them first, replacing any values
      // already stored under those keys, and only then records 1.7.
      AppSettings.setBooleanSetting(context, R.string.pref_sync_automatically, true);
      // Several of these values ("7", "2", "0") are written with setStringSetting even though they
      // look numeric, so they are stored as strings.
      AppSettings.setStringSetting(context, R.string.prefs_show_done_in_todos_interval, "7");

      AppSettings.setBooleanSetting(context, R.string.v2_prefs_should_show_scheduled_tasks, false);

      AppSettings.setBooleanSetting(context, R.string.v2_prefs_should_show_paused_tasks, false);
      AppSettings.setBooleanSetting(context, R.string.v2_prefs_tags_using_alpha_sort, false);
      AppSettings.setBooleanSetting(context, R.string.v2_prefs_tags_default_group_collapsed, true);
      AppSettings.setBooleanSetting(context, R.string.v2_prefs_proj_in_focus, false);

      AppSettings.setBooleanSetting(context, R.string.v2_show_duetime_shortcuts, true);
      AppSettings.setBooleanSetting(context, R.string.v2_show_startdate_shortcuts, false);
      AppSettings.setBooleanSetting(context, R.string.v2_show_starttime_shortcuts, false);
      AppSettings.setBooleanSetting(context, R.string.v2_show_colored_tabs, false);
      AppSettings.setBooleanSetting(context, R.string.v2_prefs_friendly_dates, true);

      AppSettings.setBooleanSetting(context, R.string.v2_prefs_show_still_working_on, true);
      AppSettings.setBooleanSetting(context, R.string.v2_prefs_inherit_search_in_proj, true);
      AppSettings.setBooleanSetting(context, R.string.v2_prefs_list_subtasks_separately, true);
      AppSettings.setBooleanSetting(context, R.string.v2_prefs_apply_show_completed_rule_on_subtasks, false);
      // This false does not last on a path through all the steps: the 2.0 block sets the same key
      // to true, so a first launch ends with it true.
      AppSettings.setBooleanSetting(context, R.string.v2_prefs_delay_autodelete_subtasks, false);

      // The list-count choice is stored as the string "2", next to two boolean count flags.
      AppSettings.setStringSetting(context, R.string.v2_prefs_list_counts, "2");
      AppSettings.setBooleanSetting(context, R.string.v2_prefs_list_counts_undone_inclusive, true);
      AppSettings.setBooleanSetting(context, R.string.v2_prefs_smart_list_counts, false);

      AppSettings.setStringSetting(context, R.string.v2_prefs_snooze_type, "0");
      AppSettings.setStringSetting(context, R.string.v2_prefs_nagme_alerts, "0");

      // Each automatic-alert and default-date setting comes as an on/off flag followed by a string
      // value, and here every value is "0".
      AppSettings.setBooleanSetting(context, R.string.v2_prefs_can_create_auto_alert_for_due_time, true);
      AppSettings.setStringSetting(context, R.string.v2_prefs_auto_alert_for_due_time, "0");

      AppSettings.setBooleanSetting(context, R.string.v2_prefs_can_create_auto_alert_for_due_date, false);
      AppSettings.setStringSetting(context, R.string.v2_prefs_auto_alert_for_due_date, "0");

      AppSettings.setBooleanSetting(context, R.string.v2_prefs_use_default_duedate, false);
      AppSettings.setStringSetting(context, R.string.v2_prefs_default_duedate, "0");

      AppSettings.setBooleanSetting(context, R.string.v2_prefs_use_default_duetime, false);
      AppSettings.setStringSetting(context, R.string.v2_prefs_default_duetime, "0");

      AppSettings.setBooleanSetting(context, R.string.v2_prefs_use_default_starttime, false);
      AppSettings.setStringSetting(context, R.string.v2_prefs_default_starttime, "0");

      AppSettings.setBooleanSetting(context, R.string.v2_prefs_due_time_can_overdue, true);

      AppSettings.setFloatSetting(context, R.string.prefs_settings_schema, 1.7f);
    }

    if (AppSettings.getFloatSetting(context, R.string.prefs_settings_schema, 1.7f) < 1.8f) {
      // The 1.8 step adds a single start-of-week value, stored as the string "0".
      AppSettings.setStringSetting(context, R.string.v2_prefs_start_of_week, "0");
      AppSettings.setFloatSetting(context, R.string.prefs_settings_schema, 1.8f);
    }

    if (AppSettings.getFloatSetting(context, R.string.prefs_settings_schema, 1.8f) < 1.9f) {
      // A second database migration, ordered like the 1.5 one: 1.9 is written only after
      // migrateSchema19 returns.
      A2DOApplication.getTodoDAO().migrateSchema19();
      AppSettings.setFloatSetting(context, R.string.prefs_settings_schema, 1.9f);
    }

    if (AppSettings.getFloatSetting(context, R.string.prefs_settings_schema, 1.9f) < 2.0f) {
      // The 2.0 step turns on a flag that the 1.7 step set to false, so stores that pass through
      // both blocks end with it on.
      AppSettings.setBooleanSetting(context, R.string.v2_prefs_delay_autodelete_subtasks, true);
      AppSettings.setFloatSetting(context, R.string.prefs_settings_schema, 2.0f);
    }

    // The last step, leaving the stored schema at 2.1. A new step needs a target above 2.1 and
    // must come after this block, because each block compares against the number written by the
    // one before it.
    if (AppSettings.getFloatSetting(context, R.string.prefs_settings_schema, 2.0f) < 2.1f) {
      AppSettings.setBooleanSetting(context, R.string.v2_play_sound, true);
      AppSettings.setFloatSetting(context, R.string.prefs_settings_schema, 2.1f);
    }
  }
}
