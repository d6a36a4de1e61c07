package in.workarounds.bundler;

import android.os.Bundle;

import com.quadalix.seltania.v2.preferences.BasePreferenceActivity;
import com.quadalix.seltania.v2.preferences.BasePreferenceActivityBundler;
import com.quadalix.seltania.v2.preferences.MainPreferencesActivity;
import com.quadalix.seltania.v2.preferences.MainPreferencesActivityBundler;
import com.quadalix.seltania.v2.preferences.advanced.DefaultTimePreferenceActivity;
import com.quadalix.seltania.v2.preferences.advanced.DefaultTimePreferenceActivityBundler;
import com.quadalix.seltania.v2.preferences.advanced.DefaultTimePreferenceFragment;
import com.quadalix.seltania.v2.preferences.advanced.DefaultTimePreferenceFragmentBundler;
import com.quadalix.seltania.v2.preferences.defaultcollection.DefaultCollectionListPreferencesActivity;
import com.quadalix.seltania.v2.preferences.defaultcollection.DefaultCollectionListPreferencesActivityBundler;
import com.quadalix.seltania.v2.preferences.giftcode.GiftCodeActivityFragment;
import com.quadalix.seltania.v2.preferences.giftcode.GiftCodeActivityFragmentBundler;
import com.quadalix.seltania.v2.preferences.language.LanguagePreferencesActivity;
import com.quadalix.seltania.v2.preferences.language.LanguagePreferencesActivityBundler;
import com.quadalix.seltania.v2.preferences.upgrade.UpgradeActivityFragment;
import com.quadalix.seltania.v2.preferences.upgrade.UpgradeActivityFragmentBundler;
import com.quadalix.seltania.v2.screens.lists.editors.lists.ListAddEditActivity;
import com.quadalix.seltania.v2.screens.lists.editors.lists.ListAddEditActivityBundler;
import com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerActivity;
import com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerActivityBundler;
import com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerFragment;
import com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerFragmentBundler;
import com.quadalix.seltania.v2.screens.permissions.PermissionObtainerActivity;
import com.quadalix.seltania.v2.screens.permissions.PermissionObtainerActivityBundler;
import com.quadalix.seltania.v2.screens.privacy.PasswordManipulationPhase;
import com.quadalix.seltania.v2.screens.privacy.PinLockActivity;
import com.quadalix.seltania.v2.screens.privacy.PinLockActivityBundler;
import com.quadalix.seltania.v2.screens.privacy.PinLockFragment;
import com.quadalix.seltania.v2.screens.privacy.PinLockFragmentBundler;
import com.quadalix.seltania.v2.screens.privacy.editors.PrivacyListsManagerActivity;
import com.quadalix.seltania.v2.screens.privacy.editors.PrivacyListsManagerActivityBundler;
import com.quadalix.seltania.v2.screens.privacy.editors.PrivacyListsManagerFragment;
import com.quadalix.seltania.v2.screens.privacy.editors.PrivacyListsManagerFragmentBundler;
import com.quadalix.seltania.v2.screens.sidepanel.locations.editors.LocationAddEditActivity;
import com.quadalix.seltania.v2.screens.sidepanel.locations.editors.LocationAddEditActivityBundler;
import com.quadalix.seltania.v2.screens.sidepanel.locations.editors.LocationAddEditFragment;
import com.quadalix.seltania.v2.screens.sidepanel.locations.editors.LocationAddEditFragmentBundler;
import com.quadalix.seltania.v2.screens.sidepanel.tags.editors.picker.TagPickerActivity;
import com.quadalix.seltania.v2.screens.sidepanel.tags.editors.picker.TagPickerActivityBundler;
import com.quadalix.seltania.v2.screens.sidepanel.tags.editors.picker.TagPickerFragment;
import com.quadalix.seltania.v2.screens.sidepanel.tags.editors.picker.TagPickerFragmentBundler;
import com.quadalix.seltania.v2.screens.tasks.editors.TaskEditorActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.TaskEditorActivityBundler;
import com.quadalix.seltania.v2.screens.tasks.editors.TaskEditorFragment;
import com.quadalix.seltania.v2.screens.tasks.editors.TaskEditorFragmentBundler;
import com.quadalix.seltania.v2.screens.tasks.editors.components.attachment.ImageViewerActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.components.attachment.ImageViewerActivityBundler;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors.AlertEditorActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors.AlertEditorActivityBundler;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors.AlertEditorFragment;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors.AlertEditorFragmentBundler;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes.NotesEditorActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes.NotesEditorActivityBundler;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes.NotesEditorFragment;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes.NotesEditorFragmentBundler;
import com.quadalix.seltania.v2.screens.tasks.editors.components.quickadd.QuickAddActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.components.quickadd.QuickAddActivityBundler;
import com.quadalix.seltania.v2.screens.timezones.TimeZonePickerActivity;
import com.quadalix.seltania.v2.screens.timezones.TimeZonePickerActivityBundler;
import com.quadalix.seltania.v2.screens.timezones.TimeZonePickerFragment;
import com.quadalix.seltania.v2.screens.timezones.TimeZonePickerFragmentBundler;

import java.util.ArrayList;

/**
 * Entry point that delegates builder creation, intent/argument parsing and
 * state saving/restoring to the per-screen bundler classes.
 */
public class Bundler {

    /**
     * Each screen's methods follow one overload pattern. For an activity, a(activity) reads its
     * intent, a(activity, Bundle) restores state and b(activity, Bundle) writes state. For a
     * fragment, a(fragment, Bundle) parses the given bundle, b(fragment, Bundle) restores and
     * c(fragment, Bundle) writes. Java picks the overload from the static type of the first
     * argument, not the runtime class. So an object held in a variable typed
     * BasePreferenceActivity is handled by BasePreferenceActivityBundler, whatever its actual
     * class.
     */
    public static void a(ListAddEditActivity activity) {
        // getIntent() returns whatever intent is currently set on the activity. After setIntent,
        // for example from onNewIntent, call this again to pick up the new extras.
        ListAddEditActivityBundler.Parser parser = ListAddEditActivityBundler.parseIntent(activity.getIntent());
        // Fields are taken from the intent only when isEmpty() is false; otherwise the activity
        // keeps whatever values it already holds. Defaults therefore have to be in place before
        // this call.
        if (!parser.isEmpty()) {
            parser.applyTo(activity);
        }
    }

    /**
     * Write side for ListAddEditActivity, paired with a(ListAddEditActivity, Bundle). Keep the
     * returned Bundle rather than relying on bundle having been filled in place.
     */
    public static Bundle b(ListAddEditActivity activity, Bundle bundle) {
        return ListAddEditActivityBundler.putFields(activity, bundle);
    }

    /**
     * This has the same parameter types as the restore method b(TagPickerFragment, Bundle), so it
     * must keep a different name. Java cannot tell two overloads apart by return type alone, so a
     * save method and a restore method for one fragment can never share a letter.
     */
    public static Bundle c(TagPickerFragment receiver, Bundle outState) {
        return TagPickerFragmentBundler.ensureBundle(receiver, outState);
    }

    /**
     * The single letter is the only thing that distinguishes these no-argument factories. Renaming
     * or reordering them changes which screen's builder every existing call site receives.
     */
    public static DefaultCollectionListPreferencesActivityBundler.Builder d() {
        return DefaultCollectionListPreferencesActivityBundler.newBuilder();
    }

    public static GiftCodeActivityFragmentBundler.Builder e() {
        return GiftCodeActivityFragmentBundler.newBuilder();
    }

    public static ImageViewerActivityBundler.Builder f() {
        return ImageViewerActivityBundler.builder();
    }

    public static LanguagePreferencesActivityBundler.Builder g() {
        return LanguagePreferencesActivityBundler.builder();
    }

    public static ListAddEditActivityBundler.Builder h() {
        return ListAddEditActivityBundler.builder();
    }

    public static LocationAddEditActivityBundler.Builder i() {
        return LocationAddEditActivityBundler.newBuilder();
    }

    public static LocationAddEditFragmentBundler.Builder j() {
        return LocationAddEditFragmentBundler.builder();
    }

    public static MainPreferencesActivityBundler.Builder k() {
        return MainPreferencesActivityBundler.builder();
    }

    public static MoveToListPickerActivityBundler.Builder l() {
        return MoveToListPickerActivityBundler.builder();
    }

    public static MoveToListPickerFragmentBundler.Builder m() {
        return MoveToListPickerFragmentBundler.builder();
    }

    public static NotesEditorActivityBundler.Builder n() {
        return NotesEditorActivityBundler.builder();
    }

    public static NotesEditorFragmentBundler.Builder o() {
        return NotesEditorFragmentBundler.builder();
    }

    public static QuickAddActivityBundler.Builder p() {
        return QuickAddActivityBundler.builder();
    }

    public static TagPickerActivityBundler.Builder q() {
        return TagPickerActivityBundler.builder();
    }

    public static TagPickerFragmentBundler.Builder r() {
        return TagPickerFragmentBundler.newBuilder();
    }

    public static TaskEditorActivityBundler.Builder s() {
        return TaskEditorActivityBundler.newBuilder();
    }

    public static TaskEditorFragmentBundler.Builder t() {
        return TaskEditorFragmentBundler.newBuilder();
    }

    public static TimeZonePickerActivityBundler.Builder u() {
        return TimeZonePickerActivityBundler.builder();
    }

    public static TimeZonePickerFragmentBundler.Builder v() {
        return TimeZonePickerFragmentBundler.builder();
    }

    public static UpgradeActivityFragmentBundler.Builder w() {
        return UpgradeActivityFragmentBundler.builder();
    }

    /**
     * Restore side for TagPickerFragment. The bundle is expected to be one written earlier by
     * c(TagPickerFragment, Bundle).
     */
    public static void b(TagPickerFragment receiver, Bundle savedInstanceState) {
        TagPickerFragmentBundler.inject(receiver, savedInstanceState);
    }

    public static Bundle c(TimeZonePickerFragment receiver, Bundle outState) {
        return TimeZonePickerFragmentBundler.saveState(receiver, outState);
    }

    public static void b(TimeZonePickerFragment receiver, Bundle savedInstanceState) {
        TimeZonePickerFragmentBundler.restoreState(receiver, savedInstanceState);
    }

    public static Bundle c(TaskEditorFragment receiver, Bundle outState) {
        return TaskEditorFragmentBundler.saveState(receiver, outState);
    }

    public static void a(ListAddEditActivity receiver, Bundle savedInstanceState) {
        ListAddEditActivityBundler.restoreFields(receiver, savedInstanceState);
    }

    public static void b(TaskEditorFragment receiver, Bundle savedInstanceState) {
        TaskEditorFragmentBundler.restoreState(receiver, savedInstanceState);
    }

    public static Bundle c(LocationAddEditFragment receiver, Bundle outState) {
        return LocationAddEditFragmentBundler.saveToBundle(receiver, outState);
    }

    /**
     * The bundle comes from the caller, not from the fragment's own arguments, so the caller
     * decides what gets parsed. A null or empty bundle is screened only by the parser's guard.
     */
    public static void a(TagPickerFragment fragment, Bundle args) {
        TagPickerFragmentBundler.Parser parser = TagPickerFragmentBundler.parse(args);
        // Each bundler names this guard differently (isEmpty, isBundleNull, hasNoBundle,
        // isBundleMissing, isNull). In every method here, the receiver is left untouched when the
        // guard is true. Copy the exact guard of the bundler being wrapped rather than assuming
        // one name fits all.
        if (!parser.isBundleMissing()) {
            parser.applyTo(fragment);
        }
    }

    public static Bundle b(AlertEditorActivity receiver, Bundle outState) {
        return AlertEditorActivityBundler.saveState(receiver, outState);
    }

    public static Bundle c(PrivacyListsManagerFragment object, Bundle bundle) {
        return PrivacyListsManagerFragmentBundler.saveState(object, bundle);
    }

    public static Bundle b(LocationAddEditActivity receiver, Bundle outState) {
        return LocationAddEditActivityBundler.saveToBundle(receiver, outState);
    }

    public static Bundle c(AlertEditorFragment receiver, Bundle outState) {
        return AlertEditorFragmentBundler.saveState(receiver, outState);
    }

    public static Bundle b(TaskEditorActivity receiver, Bundle outState) {
        return TaskEditorActivityBundler.saveState(receiver, outState);
    }

    public static Bundle c(UpgradeActivityFragment object, Bundle bundle) {
        return UpgradeActivityFragmentBundler.saveState(object, bundle);
    }

    public static void a(TimeZonePickerFragment fragment, Bundle args) {
        TimeZonePickerFragmentBundler.Parser parser = TimeZonePickerFragmentBundler.parseBundle(args);
        if (!parser.isBundleNull()) {
            parser.applyTo(fragment);
        }
    }

    public static Bundle b(DefaultCollectionListPreferencesActivity activity, Bundle bundle) {
        return DefaultCollectionListPreferencesActivityBundler.ensureBundle(activity, bundle);
    }

    public static Bundle c(MoveToListPickerFragment object, Bundle bundle) {
        return MoveToListPickerFragmentBundler.ensureBundle(object, bundle);
    }

    public static Bundle b(TagPickerActivity receiver, Bundle outState) {
        return TagPickerActivityBundler.saveState(receiver, outState);
    }

    /**
     * c() with no arguments returns a builder, while every other c overload takes a fragment and a
     * Bundle and writes state. Only the parameter list separates them.
     */
    public static BasePreferenceActivityBundler.Builder c() {
        return BasePreferenceActivityBundler.builder();
    }

    public static void b(LocationAddEditFragment receiver, Bundle savedInstanceState) {
        LocationAddEditFragmentBundler.restoreFromBundle(receiver, savedInstanceState);
    }

    public static Bundle c(PinLockFragment receiver, Bundle outState) {
        return PinLockFragmentBundler.saveFields(receiver, outState);
    }

    public static void a(TaskEditorFragment fragment, Bundle args) {
        TaskEditorFragmentBundler.Parser parser = TaskEditorFragmentBundler.fromBundle(args);
        if (!parser.hasNoBundle()) {
            parser.applyTo(fragment);
        }
    }

    public static Bundle b(LanguagePreferencesActivity receiver, Bundle outState) {
        return LanguagePreferencesActivityBundler.saveState(receiver, outState);
    }

    public static Bundle c(GiftCodeActivityFragment receiver, Bundle outState) {
        return GiftCodeActivityFragmentBundler.saveState(receiver, outState);
    }

    /**
     * Returns the PrivacyListsManagerFragment builder with managerMode already applied, so further
     * setters can be chained. a(int) is the activity counterpart. Both accept the same int, so
     * swapping the letters still compiles but yields the other screen's builder.
     */
    public static PrivacyListsManagerFragmentBundler.Builder b(int managerMode) {
        return PrivacyListsManagerFragmentBundler.builder().setManagerMode(managerMode);
    }

    public static Bundle c(DefaultTimePreferenceFragment receiver, Bundle bundle) {
        return DefaultTimePreferenceFragmentBundler.saveInstanceState(receiver, bundle);
    }

    public static void b(PrivacyListsManagerFragment receiver, Bundle savedInstanceState) {
        PrivacyListsManagerFragmentBundler.injectState(receiver, savedInstanceState);
    }

    public static Bundle c(NotesEditorFragment receiver, Bundle outState) {
        return NotesEditorFragmentBundler.saveState(receiver, outState);
    }

    /**
     * AlertEditorActivity is set up from its intent here. a(AlertEditorActivity, Bundle) restores
     * saved state, and b(AlertEditorActivity, Bundle) writes it.
     */
    public static void a(AlertEditorActivity activity) {
        AlertEditorActivityBundler.Parser parser = AlertEditorActivityBundler.parseIntent(activity.getIntent());
        if (!parser.isBundleNull()) {
            parser.applyTo(activity);
        }
    }

    public static Bundle b(PinLockActivity receiver, Bundle outState) {
        return PinLockActivityBundler.saveFields(receiver, outState);
    }

    public static AlertEditorFragmentBundler.Builder b() {
        return AlertEditorFragmentBundler.builder();
    }

    public static void b(AlertEditorFragment receiver, Bundle savedInstanceState) {
        AlertEditorFragmentBundler.restoreState(receiver, savedInstanceState);
    }

    /**
     * Unlike the other no-argument factories, which run d() through w(), a() returns the
     * AlertEditorActivity builder. b() and c() return the AlertEditorFragment and
     * BasePreferenceActivity builders.
     */
    public static AlertEditorActivityBundler.Builder a() {
        return AlertEditorActivityBundler.builder();
    }

    public static void b(UpgradeActivityFragment receiver, Bundle savedInstanceState) {
        UpgradeActivityFragmentBundler.restoreState(receiver, savedInstanceState);
    }

    public static void a(AlertEditorActivity receiver, Bundle savedInstanceState) {
        AlertEditorActivityBundler.restoreState(receiver, savedInstanceState);
    }

    public static void b(MoveToListPickerFragment receiver, Bundle savedInstanceState) {
        MoveToListPickerFragmentBundler.restoreArguments(receiver, savedInstanceState);
    }

    public static void a(LocationAddEditActivity activity) {
        LocationAddEditActivityBundler.Parser parser = LocationAddEditActivityBundler.fromIntent(activity.getIntent());
        if (!parser.isBundleNull()) {
            // This bundler's apply step is called injectInto instead of applyTo. Apply-method
            // names vary across bundlers in the same way the guard names do.
            parser.injectInto(activity);
        }
    }

    public static Bundle b(BasePreferenceActivity receiver, Bundle outState) {
        return BasePreferenceActivityBundler.saveState(receiver, outState);
    }

    /**
     * Write side for MoveToListPickerActivity, through putFields. a(MoveToListPickerActivity,
     * Bundle) reads the same bundle back with restoreFields.
     */
    public static Bundle b(MoveToListPickerActivity activity, Bundle bundle) {
        return MoveToListPickerActivityBundler.putFields(activity, bundle);
    }

    public static Bundle b(DefaultTimePreferenceActivity receiver, Bundle outState) {
        return DefaultTimePreferenceActivityBundler.saveInstanceState(receiver, outState);
    }

    public static void a(LocationAddEditActivity receiver, Bundle savedInstanceState) {
        LocationAddEditActivityBundler.restoreFromBundle(receiver, savedInstanceState);
    }

    public static Bundle b(NotesEditorActivity receiver, Bundle outState) {
        return NotesEditorActivityBundler.saveState(receiver, outState);
    }

    public static void a(TaskEditorActivity activity) {
        TaskEditorActivityBundler.Parser parser = TaskEditorActivityBundler.fromIntent(activity.getIntent());
        if (!parser.hasNoBundle()) {
            parser.applyTo(activity);
        }
    }

    /**
     * Fragment builder with the phase already set. a(PasswordManipulationPhase) takes the same
     * argument and returns the PinLockActivity builder, so the letter alone decides which screen
     * is built.
     */
    public static PinLockFragmentBundler.Builder b(PasswordManipulationPhase manipulationPhase) {
        return PinLockFragmentBundler.newBuilder().setManipulationPhase(manipulationPhase);
    }

    public static void b(PinLockFragment receiver, Bundle savedInstanceState) {
        PinLockFragmentBundler.restoreFields(receiver, savedInstanceState);
    }

    public static Bundle b(TimeZonePickerActivity receiver, Bundle outState) {
        return TimeZonePickerActivityBundler.saveState(receiver, outState);
    }

    public static void a(TaskEditorActivity receiver, Bundle savedInstanceState) {
        TaskEditorActivityBundler.restoreState(receiver, savedInstanceState);
    }

    public static Bundle b(ImageViewerActivity receiver, Bundle outState) {
        return ImageViewerActivityBundler.ensureBundle(receiver, outState);
    }

    public static void a(DefaultCollectionListPreferencesActivity activity) {
        DefaultCollectionListPreferencesActivityBundler.Parser parser = DefaultCollectionListPreferencesActivityBundler.parseIntent(activity.getIntent());
        if (!parser.isBundleNull()) {
            parser.inject(activity);
        }
    }

    public static void b(GiftCodeActivityFragment receiver, Bundle savedInstanceState) {
        GiftCodeActivityFragmentBundler.inject(receiver, savedInstanceState);
    }

    /**
     * forStartTime is passed unchanged to setForStartTime on the fragment builder. a(boolean) does
     * the same for DefaultTimePreferenceActivity, so a caller holding a plain boolean can reach
     * either screen by changing one letter.
     */
    public static DefaultTimePreferenceFragmentBundler.Builder b(boolean forStartTime) {
        return DefaultTimePreferenceFragmentBundler.builder().setForStartTime(forStartTime);
    }

    public static void b(DefaultTimePreferenceFragment receiver, Bundle savedInstanceState) {
        DefaultTimePreferenceFragmentBundler.inject(receiver, savedInstanceState);
    }

    public static void a(DefaultCollectionListPreferencesActivity receiver, Bundle savedInstanceState) {
        DefaultCollectionListPreferencesActivityBundler.inject(receiver, savedInstanceState);
    }

    public static Bundle b(QuickAddActivity receiver, Bundle outState) {
        return QuickAddActivityBundler.saveState(receiver, outState);
    }

    public static void a(TagPickerActivity activity) {
        TagPickerActivityBundler.Parser parser = TagPickerActivityBundler.parser(activity.getIntent());
        if (!parser.isBundleNull()) {
            parser.injectInto(activity);
        }
    }

    public static Bundle b(PrivacyListsManagerActivity object, Bundle bundle) {
        return PrivacyListsManagerActivityBundler.saveState(object, bundle);
    }

    /**
     * PermissionObtainerActivity's write side goes through nonNullBundle. As with the other save
     * methods, use the returned Bundle.
     */
    public static Bundle b(PermissionObtainerActivity receiver, Bundle outState) {
        return PermissionObtainerActivityBundler.nonNullBundle(receiver, outState);
    }

    public static void b(NotesEditorFragment receiver, Bundle savedInstanceState) {
        NotesEditorFragmentBundler.inject(receiver, savedInstanceState);
    }

    public static void a(TagPickerActivity receiver, Bundle savedInstanceState) {
        TagPickerActivityBundler.inject(receiver, savedInstanceState);
    }

    public static Bundle b(MainPreferencesActivity receiver, Bundle outState) {
        return MainPreferencesActivityBundler.saveState(receiver, outState);
    }

    /**
     * LocationAddEditFragment is set up from the supplied bundle through injectInto, and only when
     * isBundleNull() is false.
     */
    public static void a(LocationAddEditFragment fragment, Bundle args) {
        LocationAddEditFragmentBundler.Parser parser = LocationAddEditFragmentBundler.parse(args);
        if (!parser.isBundleNull()) {
            parser.injectInto(fragment);
        }
    }

    public static void a(LanguagePreferencesActivity activity) {
        LanguagePreferencesActivityBundler.Parser parser = LanguagePreferencesActivityBundler.parseIntent(activity.getIntent());
        if (!parser.isEmpty()) {
            parser.applyTo(activity);
        }
    }

    public static void a(LanguagePreferencesActivity receiver, Bundle savedInstanceState) {
        LanguagePreferencesActivityBundler.restoreState(receiver, savedInstanceState);
    }

    public static void a(PrivacyListsManagerFragment fragment, Bundle args) {
        PrivacyListsManagerFragmentBundler.Parser parser = PrivacyListsManagerFragmentBundler.fromBundle(args);
        if (!parser.isBundleNull()) {
            parser.injectInto(fragment);
        }
    }

    public static void a(PinLockActivity activity) {
        PinLockActivityBundler.Parser parser = PinLockActivityBundler.parseIntent(activity.getIntent());
        if (!parser.isBundleNull()) {
            parser.inject(activity);
        }
    }

    public static PinLockActivityBundler.Builder a(PasswordManipulationPhase manipulationPhase) {
        return PinLockActivityBundler.newBuilder().setManipulationPhase(manipulationPhase);
    }

    public static void a(PinLockActivity receiver, Bundle savedInstanceState) {
        PinLockActivityBundler.restoreFields(receiver, savedInstanceState);
    }

    public static void a(AlertEditorFragment fragment, Bundle args) {
        AlertEditorFragmentBundler.Parser parser = AlertEditorFragmentBundler.parse(args);
        if (!parser.isEmpty()) {
            parser.injectInto(fragment);
        }
    }

    public static void a(UpgradeActivityFragment fragment, Bundle args) {
        UpgradeActivityFragmentBundler.Parser parser = UpgradeActivityFragmentBundler.parseBundle(args);
        if (!parser.isEmpty()) {
            parser.applyTo(fragment);
        }
    }

    public static void a(MoveToListPickerFragment fragment, Bundle args) {
        MoveToListPickerFragmentBundler.Parser parser = MoveToListPickerFragmentBundler.parser(args);
        if (!parser.isEmpty()) {
            parser.applyTo(fragment);
        }
    }

    public static void a(BasePreferenceActivity activity) {
        BasePreferenceActivityBundler.Parser parser = BasePreferenceActivityBundler.parseIntent(activity.getIntent());
        if (!parser.isEmpty()) {
            parser.applyTo(activity);
        }
    }

    public static void a(BasePreferenceActivity receiver, Bundle savedInstanceState) {
        BasePreferenceActivityBundler.restoreState(receiver, savedInstanceState);
    }

    public static void a(MoveToListPickerActivity activity) {
        MoveToListPickerActivityBundler.Parser parser = MoveToListPickerActivityBundler.parseIntent(activity.getIntent());
        if (!parser.isEmpty()) {
            parser.applyTo(activity);
        }
    }

    public static void a(MoveToListPickerActivity activity, Bundle bundle) {
        MoveToListPickerActivityBundler.restoreFields(activity, bundle);
    }

    public static void a(DefaultTimePreferenceActivity activity) {
        DefaultTimePreferenceActivityBundler.Parser parser = DefaultTimePreferenceActivityBundler.fromIntent(activity.getIntent());
        if (!parser.isBundleNull()) {
            parser.applyTo(activity);
        }
    }

    /**
     * Activity builder with forStartTime already set; b(boolean) is the fragment version.
     */
    public static DefaultTimePreferenceActivityBundler.Builder a(boolean forStartTime) {
        return DefaultTimePreferenceActivityBundler.builder().setForStartTime(forStartTime);
    }

    public static void a(DefaultTimePreferenceActivity receiver, Bundle savedInstanceState) {
        DefaultTimePreferenceActivityBundler.restoreInstanceState(receiver, savedInstanceState);
    }

    public static void a(NotesEditorActivity activity) {
        NotesEditorActivityBundler.Parser parser = NotesEditorActivityBundler.parserFrom(activity.getIntent());
        if (!parser.isBundleNull()) {
            parser.inject(activity);
        }
    }

    public static void a(NotesEditorActivity receiver, Bundle savedInstanceState) {
        NotesEditorActivityBundler.inject(receiver, savedInstanceState);
    }

    public static void a(PinLockFragment fragment, Bundle args) {
        PinLockFragmentBundler.Parser parser = PinLockFragmentBundler.parseBundle(args);
        if (!parser.isBundleNull()) {
            parser.inject(fragment);
        }
    }

    public static void a(TimeZonePickerActivity activity) {
        TimeZonePickerActivityBundler.Parser parser = TimeZonePickerActivityBundler.parseIntent(activity.getIntent());
        if (!parser.isBundleNull()) {
            parser.applyTo(activity);
        }
    }

    public static void a(TimeZonePickerActivity receiver, Bundle savedInstanceState) {
        TimeZonePickerActivityBundler.restoreState(receiver, savedInstanceState);
    }

    public static void a(ImageViewerActivity activity) {
        ImageViewerActivityBundler.Parser parser = ImageViewerActivityBundler.parseIntent(activity.getIntent());
        if (!parser.isEmpty()) {
            parser.inject(activity);
        }
    }

    public static void a(ImageViewerActivity receiver, Bundle savedInstanceState) {
        ImageViewerActivityBundler.inject(receiver, savedInstanceState);
    }

    public static void a(GiftCodeActivityFragment fragment, Bundle args) {
        GiftCodeActivityFragmentBundler.Parser parser = GiftCodeActivityFragmentBundler.parseBundle(args);
        if (!parser.isBundleNull()) {
            parser.inject(fragment);
        }
    }

    public static void a(DefaultTimePreferenceFragment fragment, Bundle args) {
        DefaultTimePreferenceFragmentBundler.Parser parser = DefaultTimePreferenceFragmentBundler.fromBundle(args);
        if (!parser.isBundleNull()) {
            parser.applyTo(fragment);
        }
    }

    public static void a(QuickAddActivity activity) {
        QuickAddActivityBundler.Parser parser = QuickAddActivityBundler.parseIntent(activity.getIntent());
        // QuickAddActivityBundler's parser exposes its guard as isNull(). The intent is applied
        // only when that returns false.
        if (!parser.isNull()) {
            parser.applyTo(activity);
        }
    }

    public static void a(QuickAddActivity receiver, Bundle savedInstanceState) {
        QuickAddActivityBundler.restoreState(receiver, savedInstanceState);
    }

    public static void a(PrivacyListsManagerActivity activity) {
        PrivacyListsManagerActivityBundler.Parser parser = PrivacyListsManagerActivityBundler.fromIntent(activity.getIntent());
        if (!parser.isBundleNull()) {
            parser.injectInto(activity);
        }
    }

    /**
     * Activity-side twin of b(int). The same managerMode value goes through setManagerMode on
     * PrivacyListsManagerActivityBundler's builder instead of the fragment's.
     */
    public static PrivacyListsManagerActivityBundler.Builder a(int managerMode) {
        return PrivacyListsManagerActivityBundler.builder().setManagerMode(managerMode);
    }

    public static void a(PrivacyListsManagerActivity object, Bundle bundle) {
        PrivacyListsManagerActivityBundler.injectState(object, bundle);
    }

    public static void a(PermissionObtainerActivity activity) {
        PermissionObtainerActivityBundler.Parser parser = PermissionObtainerActivityBundler.parse(activity.getIntent());
        if (!parser.isEmpty()) {
            parser.inject(activity);
        }
    }

    /**
     * The parameter is ArrayList rather than List, so a caller holding another List type must
     * convert it first. The reference is handed to setPermissions as given.
     */
    public static PermissionObtainerActivityBundler.Builder a(ArrayList<String> permissions) {
        return PermissionObtainerActivityBundler.newBuilder().setPermissions(permissions);
    }

    public static void a(PermissionObtainerActivity receiver, Bundle savedInstanceState) {
        PermissionObtainerActivityBundler.inject(receiver, savedInstanceState);
    }

    public static void a(NotesEditorFragment fragment, Bundle args) {
        NotesEditorFragmentBundler.Parser parser = NotesEditorFragmentBundler.parser(args);
        if (!parser.isBundleNull()) {
            parser.inject(fragment);
        }
    }

    public static void a(MainPreferencesActivity activity) {
        MainPreferencesActivityBundler.Parser parser = MainPreferencesActivityBundler.parseIntent(activity.getIntent());
        if (!parser.isEmpty()) {
            parser.applyTo(activity);
        }
    }

    public static void a(MainPreferencesActivity receiver, Bundle savedInstanceState) {
        MainPreferencesActivityBundler.restoreState(receiver, savedInstanceState);
    }
}
