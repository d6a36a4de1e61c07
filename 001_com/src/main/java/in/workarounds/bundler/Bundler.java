/*
 * Gives activities and fragments one static entry point for launch arguments and saved state, and
 * forwards each call to the matching per-screen bundler class. A caller gets a builder from a
 * factory named after the target screen. When that screen starts, inject turns its intent
 * (activity) or a passed Bundle (fragment) into a Parser, and applies it only if the parser's
 * emptiness check passes. saveState returns the Bundle produced by the screen's bundler, and
 * restoreState reads such a Bundle back. The class declares no fields, so calls share no state
 * here; the only ordering is that a restore reads what a matching save wrote.
 */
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
     * Each screen's methods follow one overload pattern. For an activity, inject(activity) reads
     * its intent, restoreState(activity, Bundle) restores state and saveState(activity, Bundle)
     * writes state. For a fragment, inject(fragment, Bundle) parses the given bundle,
     * restoreState(fragment, Bundle) restores and saveState(fragment, Bundle) writes. Java picks the overload from the static type of the first
     * argument, not the runtime class. So an object held in a variable typed
     * BasePreferenceActivity is handled by BasePreferenceActivityBundler, whatever its actual
     * class.
     */
    public static void inject(ListAddEditActivity activity) {
        // The parser is built from getIntent() at call time. If the activity later swaps its
        // intent with Activity.setIntent, only a fresh inject call would see the new extras.
        ListAddEditActivityBundler.Parser parser = ListAddEditActivityBundler.parseIntent(activity.getIntent());
        // When isEmpty() reports true, the method returns without touching the activity, so its
        // fields keep whatever values they already had.
        if (!parser.isEmpty()) {
            // applyTo is the only step in inject that writes to the activity; parsing alone
            // changes nothing.
            parser.applyTo(activity);
        }
    }

    /**
     * Write side for ListAddEditActivity, paired with restoreState(ListAddEditActivity, Bundle). Keep the
     * returned Bundle rather than relying on bundle having been filled in place.
     */
    public static Bundle saveState(ListAddEditActivity activity, Bundle bundle) {
        // The facade keeps the single name saveState, while the bundlers use putFields,
        // ensureBundle, saveToBundle, prepareBundle, saveFields and others. Callers therefore
        // never need the per-screen method names.
        return ListAddEditActivityBundler.putFields(activity, bundle);
    }

    /**
     * This has the same parameter types as restoreState(TagPickerFragment, Bundle), so it keeps a
     * different name: Java cannot tell two overloads apart by return type alone.
     */
    public static Bundle saveState(TagPickerFragment receiver, Bundle outState) {
        // outState goes through with no null check here, so the result for a null bundle depends
        // entirely on ensureBundle.
        return TagPickerFragmentBundler.ensureBundle(receiver, outState);
    }

    /**
     * Builder factories are named after the screen they build.
     */
    public static DefaultCollectionListPreferencesActivityBundler.Builder defaultCollectionListPreferencesActivity() {
        // Returns newBuilder()'s result untouched. Parameterless factories preset nothing, unlike
        // pinLockFragment, privacyListsManagerFragment or defaultTimePreferenceFragment, which
        // call a setter first.
        return DefaultCollectionListPreferencesActivityBundler.newBuilder();
    }

    public static GiftCodeActivityFragmentBundler.Builder giftCodeActivityFragment() {
        return GiftCodeActivityFragmentBundler.newBuilder();
    }

    public static ImageViewerActivityBundler.Builder imageViewerActivity() {
        // Some bundlers name their factory builder() and others newBuilder(). The facade hides
        // that difference behind the screen's name, and this one uses builder().
        return ImageViewerActivityBundler.builder();
    }

    public static LanguagePreferencesActivityBundler.Builder languagePreferencesActivity() {
        return LanguagePreferencesActivityBundler.builder();
    }

    public static ListAddEditActivityBundler.Builder listAddEditActivity() {
        return ListAddEditActivityBundler.builder();
    }

    public static LocationAddEditActivityBundler.Builder locationAddEditActivity() {
        return LocationAddEditActivityBundler.newBuilder();
    }

    public static LocationAddEditFragmentBundler.Builder locationAddEditFragment() {
        return LocationAddEditFragmentBundler.builder();
    }

    public static MainPreferencesActivityBundler.Builder mainPreferencesActivity() {
        return MainPreferencesActivityBundler.builder();
    }

    public static MoveToListPickerActivityBundler.Builder moveToListPickerActivity() {
        return MoveToListPickerActivityBundler.builder();
    }

    public static MoveToListPickerFragmentBundler.Builder moveToListPickerFragment() {
        return MoveToListPickerFragmentBundler.builder();
    }

    public static NotesEditorActivityBundler.Builder notesEditorActivity() {
        return NotesEditorActivityBundler.builder();
    }

    public static NotesEditorFragmentBundler.Builder notesEditorFragment() {
        return NotesEditorFragmentBundler.builder();
    }

    public static QuickAddActivityBundler.Builder quickAddActivity() {
        return QuickAddActivityBundler.builder();
    }

    public static TagPickerActivityBundler.Builder tagPickerActivity() {
        return TagPickerActivityBundler.builder();
    }

    public static TagPickerFragmentBundler.Builder tagPickerFragment() {
        // This is TagPickerFragment's only factory here. Its counterpart inject(TagPickerFragment,
        // Bundle) does not fetch a bundle itself; it uses whatever Bundle the caller hands in.
        return TagPickerFragmentBundler.newBuilder();
    }

    public static TaskEditorActivityBundler.Builder taskEditorActivity() {
        return TaskEditorActivityBundler.newBuilder();
    }

    public static TaskEditorFragmentBundler.Builder taskEditorFragment() {
        return TaskEditorFragmentBundler.newBuilder();
    }

    public static TimeZonePickerActivityBundler.Builder timeZonePickerActivity() {
        return TimeZonePickerActivityBundler.builder();
    }

    public static TimeZonePickerFragmentBundler.Builder timeZonePickerFragment() {
        return TimeZonePickerFragmentBundler.builder();
    }

    public static UpgradeActivityFragmentBundler.Builder upgradeActivityFragment() {
        return UpgradeActivityFragmentBundler.builder();
    }

    /**
     * Restore side for TagPickerFragment. The bundle is expected to be one written earlier by
     * saveState(TagPickerFragment, Bundle).
     */
    public static void restoreState(TagPickerFragment receiver, Bundle savedInstanceState) {
        // Restoring this fragment goes through the bundler's method named inject. The two-argument
        // Bundler.inject for the same fragment is a different path: it parses launch arguments
        // with parse() and a guard.
        TagPickerFragmentBundler.inject(receiver, savedInstanceState);
    }

    public static Bundle saveState(TimeZonePickerFragment receiver, Bundle outState) {
        // prepareBundle is this fragment's write step. Keep its returned Bundle for
        // restoreState(TimeZonePickerFragment, Bundle) rather than the outState that was passed
        // in.
        return TimeZonePickerFragmentBundler.prepareBundle(receiver, outState);
    }

    public static void restoreState(TimeZonePickerFragment receiver, Bundle savedInstanceState) {
        // savedInstanceState is forwarded unchecked. How a null bundle is treated, as onCreate
        // receives on a first launch, is left to TimeZonePickerFragmentBundler.restoreState.
        TimeZonePickerFragmentBundler.restoreState(receiver, savedInstanceState);
    }

    public static Bundle saveState(TaskEditorFragment receiver, Bundle outState) {
        // TaskEditorFragment saves through a bundler method that is also named saveState. Its read
        // side is restoreState(TaskEditorFragment, Bundle) just below.
        return TaskEditorFragmentBundler.saveState(receiver, outState);
    }

    public static void restoreState(ListAddEditActivity receiver, Bundle savedInstanceState) {
        // restoreFields is the counterpart of putFields in saveState(ListAddEditActivity, Bundle).
        // Pass it the Bundle that call returned.
        ListAddEditActivityBundler.restoreFields(receiver, savedInstanceState);
    }

    public static void restoreState(TaskEditorFragment receiver, Bundle savedInstanceState) {
        TaskEditorFragmentBundler.restoreState(receiver, savedInstanceState);
    }

    public static Bundle saveState(LocationAddEditFragment receiver, Bundle outState) {
        return LocationAddEditFragmentBundler.saveToBundle(receiver, outState);
    }

    public static void inject(TagPickerFragment fragment, Bundle args) {
        // Nothing is read from the fragment itself. args comes from the caller, so passing a
        // different Bundle changes what gets applied.
        TagPickerFragmentBundler.Parser parser = TagPickerFragmentBundler.parse(args);
        // Here the guard is isBundleMissing(). Other parsers expose isEmpty, hasNoBundle,
        // isBundleNull or isNull, and each inject in this class calls the one its own parser has.
        if (!parser.isBundleMissing()) {
            // Reached only when isBundleMissing() is false; otherwise this call leaves the
            // fragment unchanged.
            parser.applyTo(fragment);
        }
    }

    public static Bundle saveState(AlertEditorActivity receiver, Bundle outState) {
        // Write side for AlertEditorActivity. restoreState(AlertEditorActivity, Bundle) further
        // down reads the result back.
        return AlertEditorActivityBundler.saveState(receiver, outState);
    }

    public static Bundle saveState(PrivacyListsManagerFragment object, Bundle bundle) {
        // Keep the returned Bundle; restoreState(PrivacyListsManagerFragment, Bundle) later hands
        // it to injectState.
        return PrivacyListsManagerFragmentBundler.saveState(object, bundle);
    }

    public static Bundle saveState(LocationAddEditActivity receiver, Bundle outState) {
        // LocationAddEditActivity and LocationAddEditFragment both save through a method named
        // saveToBundle, but each on its own bundler class.
        return LocationAddEditActivityBundler.saveToBundle(receiver, outState);
    }

    public static Bundle saveState(AlertEditorFragment receiver, Bundle outState) {
        return AlertEditorFragmentBundler.saveState(receiver, outState);
    }

    public static Bundle saveState(TaskEditorActivity receiver, Bundle outState) {
        return TaskEditorActivityBundler.saveState(receiver, outState);
    }

    public static Bundle saveState(UpgradeActivityFragment object, Bundle bundle) {
        return UpgradeActivityFragmentBundler.saveState(object, bundle);
    }

    public static void inject(TimeZonePickerFragment fragment, Bundle args) {
        // For this fragment the factory is parser(args), not parse or fromBundle. The argument is
        // still the caller-supplied Bundle.
        TimeZonePickerFragmentBundler.Parser parser = TimeZonePickerFragmentBundler.parser(args);
        // A true hasNoBundle() skips applyTo entirely, so calling inject with unusable arguments
        // changes nothing here.
        if (!parser.hasNoBundle()) {
            parser.applyTo(fragment);
        }
    }

    public static Bundle saveState(DefaultCollectionListPreferencesActivity activity, Bundle bundle) {
        // ensureBundle is the write step. The matching read,
        // restoreState(DefaultCollectionListPreferencesActivity, Bundle), calls the bundler's
        // inject, not a method named restore.
        return DefaultCollectionListPreferencesActivityBundler.ensureBundle(activity, bundle);
    }

    public static Bundle saveState(MoveToListPickerFragment object, Bundle bundle) {
        return MoveToListPickerFragmentBundler.ensureBundle(object, bundle);
    }

    public static Bundle saveState(TagPickerActivity receiver, Bundle outState) {
        // bundleOrEmpty is TagPickerActivity's write step. Keep its return value for
        // restoreState(TagPickerActivity, Bundle).
        return TagPickerActivityBundler.bundleOrEmpty(receiver, outState);
    }

    /**
     * Builder for BasePreferenceActivity.
     */
    public static BasePreferenceActivityBundler.Builder basePreferenceActivity() {
        // builder() is returned as is, with nothing preset, because this factory takes no
        // argument.
        return BasePreferenceActivityBundler.builder();
    }

    public static void restoreState(LocationAddEditFragment receiver, Bundle savedInstanceState) {
        // Read side paired with saveState(LocationAddEditFragment, Bundle), which goes through
        // saveToBundle on the same bundler.
        LocationAddEditFragmentBundler.restoreFromBundle(receiver, savedInstanceState);
    }

    public static Bundle saveState(PinLockFragment receiver, Bundle outState) {
        // PinLockFragment writes through saveFields. restoreState(PinLockFragment, Bundle) reads
        // back with restoreFields.
        return PinLockFragmentBundler.saveFields(receiver, outState);
    }

    public static void inject(TaskEditorFragment fragment, Bundle args) {
        // Fragments get their parser from a Bundle. The activity counterpart,
        // inject(TaskEditorActivity), builds its parser from the intent through fromIntent
        // instead.
        TaskEditorFragmentBundler.Parser parser = TaskEditorFragmentBundler.fromBundle(args);
        // A true hasNoBundle() means applyTo is skipped and the fragment keeps its current fields.
        if (!parser.hasNoBundle()) {
            parser.applyTo(fragment);
        }
    }

    public static Bundle saveState(LanguagePreferencesActivity receiver, Bundle outState) {
        return LanguagePreferencesActivityBundler.saveState(receiver, outState);
    }

    public static Bundle saveState(GiftCodeActivityFragment receiver, Bundle outState) {
        return GiftCodeActivityFragmentBundler.saveState(receiver, outState);
    }

    /**
     * Returns the PrivacyListsManagerFragment builder with managerMode already applied, so further
     * setters can be chained. privacyListsManagerActivity(int) is the activity counterpart.
     */
    public static PrivacyListsManagerFragmentBundler.Builder privacyListsManagerFragment(int managerMode) {
        // The int is forwarded unchecked, so any rule on allowed managerMode values lives in
        // setManagerMode. For example, privacyListsManagerFragment(2) returns
        // builder().setManagerMode(2).
        return PrivacyListsManagerFragmentBundler.builder().setManagerMode(managerMode);
    }

    public static Bundle saveState(DefaultTimePreferenceFragment receiver, Bundle bundle) {
        // Write side uses saveInstanceState. Its read side,
        // restoreState(DefaultTimePreferenceFragment, Bundle), goes through the bundler's inject.
        return DefaultTimePreferenceFragmentBundler.saveInstanceState(receiver, bundle);
    }

    public static void restoreState(PrivacyListsManagerFragment receiver, Bundle savedInstanceState) {
        // injectState is this fragment's restore step. It is separate from
        // inject(PrivacyListsManagerFragment, Bundle), which parses arguments through fromBundle
        // and an isBundleNull guard.
        PrivacyListsManagerFragmentBundler.injectState(receiver, savedInstanceState);
    }

    public static Bundle saveState(NotesEditorFragment receiver, Bundle outState) {
        // NotesEditorFragment saves through saveState but restores through the bundler's inject.
        // Both appear in this class.
        return NotesEditorFragmentBundler.saveState(receiver, outState);
    }

    /**
     * AlertEditorActivity is set up from its intent here. restoreState(AlertEditorActivity, Bundle)
     * restores saved state, and saveState(AlertEditorActivity, Bundle) writes it.
     */
    public static void inject(AlertEditorActivity activity) {
        // parse reads the intent the activity holds at call time, so the values reflect the last
        // setIntent, if any.
        AlertEditorActivityBundler.Parser parser = AlertEditorActivityBundler.parse(activity.getIntent());
        if (!parser.isEmpty()) {
            // injectInto writes the parsed values. When isEmpty() is true, this method leaves the
            // activity as it was.
            parser.injectInto(activity);
        }
    }

    public static Bundle saveState(PinLockActivity receiver, Bundle outState) {
        return PinLockActivityBundler.saveFields(receiver, outState);
    }

    public static AlertEditorFragmentBundler.Builder alertEditorFragment() {
        // Nothing is preset here; any fragment arguments are set by chaining on the returned
        // builder.
        return AlertEditorFragmentBundler.builder();
    }

    public static void restoreState(AlertEditorFragment receiver, Bundle savedInstanceState) {
        // Read side for AlertEditorFragment, paired with saveState(AlertEditorFragment, Bundle).
        // The bundle is passed through unchecked.
        AlertEditorFragmentBundler.restoreState(receiver, savedInstanceState);
    }

    /**
     * Builder for AlertEditorActivity; alertEditorFragment() builds its fragment.
     */
    public static AlertEditorActivityBundler.Builder alertEditorActivity() {
        return AlertEditorActivityBundler.builder();
    }

    public static void restoreState(UpgradeActivityFragment receiver, Bundle savedInstanceState) {
        UpgradeActivityFragmentBundler.restoreState(receiver, savedInstanceState);
    }

    public static void restoreState(AlertEditorActivity receiver, Bundle savedInstanceState) {
        // savedInstanceState goes to the bundler as is, so a null bundle is handled, or not,
        // inside AlertEditorActivityBundler.restoreState.
        AlertEditorActivityBundler.restoreState(receiver, savedInstanceState);
    }

    public static void restoreState(MoveToListPickerFragment receiver, Bundle savedInstanceState) {
        // restoreInstanceState reads back what ensureBundle produced in
        // saveState(MoveToListPickerFragment, Bundle).
        MoveToListPickerFragmentBundler.restoreInstanceState(receiver, savedInstanceState);
    }

    public static void inject(LocationAddEditActivity activity) {
        // fromIntent wraps getIntent(). The isBundleNull() guard that follows decides whether
        // injectInto runs.
        LocationAddEditActivityBundler.Parser parser = LocationAddEditActivityBundler.fromIntent(activity.getIntent());
        if (!parser.isBundleNull()) {
            parser.injectInto(activity);
        }
    }

    public static Bundle saveState(BasePreferenceActivity receiver, Bundle outState) {
        // Save path for anything whose static type is BasePreferenceActivity. Pass the returned
        // Bundle to restoreState(BasePreferenceActivity, Bundle).
        return BasePreferenceActivityBundler.saveState(receiver, outState);
    }

    public static Bundle saveState(MoveToListPickerActivity activity, Bundle bundle) {
        // Uses putFields, the same write method name as ListAddEditActivity's bundler.
        // restoreState(MoveToListPickerActivity, Bundle) reads it with restoreFields.
        return MoveToListPickerActivityBundler.putFields(activity, bundle);
    }

    public static Bundle saveState(DefaultTimePreferenceActivity receiver, Bundle outState) {
        // Saves through saveInstanceState. The matching read is
        // restoreState(DefaultTimePreferenceActivity, Bundle), which calls restoreInstanceState.
        return DefaultTimePreferenceActivityBundler.saveInstanceState(receiver, outState);
    }

    public static void restoreState(LocationAddEditActivity receiver, Bundle savedInstanceState) {
        // Paired with saveState(LocationAddEditActivity, Bundle), which writes through
        // saveToBundle.
        LocationAddEditActivityBundler.restoreFromBundle(receiver, savedInstanceState);
    }

    public static Bundle saveState(NotesEditorActivity receiver, Bundle outState) {
        return NotesEditorActivityBundler.saveState(receiver, outState);
    }

    public static void inject(TaskEditorActivity activity) {
        // The parser comes from the launch intent here, while TaskEditorFragment's comes from a
        // Bundle through fromBundle.
        TaskEditorActivityBundler.Parser parser = TaskEditorActivityBundler.fromIntent(activity.getIntent());
        // hasNoBundle() returning true skips applyTo, so the activity keeps its own initial
        // values.
        if (!parser.hasNoBundle()) {
            parser.applyTo(activity);
        }
    }

    /**
     * Fragment builder with the phase already set. pinLockActivity(PasswordManipulationPhase) takes
     * the same argument and returns the PinLockActivity builder.
     */
    public static PinLockFragmentBundler.Builder pinLockFragment(PasswordManipulationPhase manipulationPhase) {
        // The phase is forwarded unchecked; a null phase reaches setManipulationPhase as is.
        // Example: pinLockFragment(p) equals newBuilder().setManipulationPhase(p).
        return PinLockFragmentBundler.newBuilder().setManipulationPhase(manipulationPhase);
    }

    public static void restoreState(PinLockFragment receiver, Bundle savedInstanceState) {
        // restoreFields undoes what saveFields wrote in saveState(PinLockFragment, Bundle).
        PinLockFragmentBundler.restoreFields(receiver, savedInstanceState);
    }

    public static Bundle saveState(TimeZonePickerActivity receiver, Bundle outState) {
        // prepareBundle also serves TimeZonePickerFragment's save, but each screen calls it on its
        // own bundler class.
        return TimeZonePickerActivityBundler.prepareBundle(receiver, outState);
    }

    public static void restoreState(TaskEditorActivity receiver, Bundle savedInstanceState) {
        // Read side for TaskEditorActivity. Give it the Bundle returned by
        // saveState(TaskEditorActivity, Bundle).
        TaskEditorActivityBundler.restoreState(receiver, savedInstanceState);
    }

    public static Bundle saveState(ImageViewerActivity receiver, Bundle outState) {
        // ensureBundle is the write step. restoreState(ImageViewerActivity, Bundle) reads it back
        // through the bundler's inject.
        return ImageViewerActivityBundler.ensureBundle(receiver, outState);
    }

    public static void inject(DefaultCollectionListPreferencesActivity activity) {
        // Built from the current intent. The isBundleNull() guard below controls whether the
        // parser's inject runs.
        DefaultCollectionListPreferencesActivityBundler.Parser parser = DefaultCollectionListPreferencesActivityBundler.parseIntent(activity.getIntent());
        if (!parser.isBundleNull()) {
            // Here the parser's apply method is named inject. It differs from the bundler-level
            // inject used by restoreState for this activity.
            parser.inject(activity);
        }
    }

    public static void restoreState(GiftCodeActivityFragment receiver, Bundle savedInstanceState) {
        // Restoring goes through the bundler's inject with the saved bundle. Launch arguments go
        // through inject(GiftCodeActivityFragment, Bundle) and parseBundle, so two different
        // methods both named inject touch this fragment.
        GiftCodeActivityFragmentBundler.inject(receiver, savedInstanceState);
    }

    /**
     * forStartTime is passed unchanged to setForStartTime on the fragment builder. defaultTimePreferenceActivity(boolean)
     * does the same for DefaultTimePreferenceActivity.
     */
    public static DefaultTimePreferenceFragmentBundler.Builder defaultTimePreferenceFragment(boolean forStartTime) {
        // The setter runs before returning, so the flag is set even if the caller chains nothing
        // else. Example: defaultTimePreferenceFragment(false) is builder().setForStartTime(false).
        return DefaultTimePreferenceFragmentBundler.builder().setForStartTime(forStartTime);
    }

    public static void restoreState(DefaultTimePreferenceFragment receiver, Bundle savedInstanceState) {
        // Restore path via the bundler's inject. Launch arguments use fromBundle in
        // inject(DefaultTimePreferenceFragment, Bundle).
        DefaultTimePreferenceFragmentBundler.inject(receiver, savedInstanceState);
    }

    public static void restoreState(DefaultCollectionListPreferencesActivity receiver, Bundle savedInstanceState) {
        // Pairs with ensureBundle in saveState(DefaultCollectionListPreferencesActivity, Bundle).
        // The bundle is forwarded unchecked.
        DefaultCollectionListPreferencesActivityBundler.inject(receiver, savedInstanceState);
    }

    public static Bundle saveState(QuickAddActivity receiver, Bundle outState) {
        // Keep the returned Bundle; restoreState(QuickAddActivity, Bundle) reads it back.
        return QuickAddActivityBundler.saveState(receiver, outState);
    }

    public static void inject(TagPickerActivity activity) {
        // The parser factory for this activity is parser(intent); the guard that follows is
        // isBundleNull().
        TagPickerActivityBundler.Parser parser = TagPickerActivityBundler.parser(activity.getIntent());
        if (!parser.isBundleNull()) {
            parser.injectInto(activity);
        }
    }

    public static Bundle saveState(PrivacyListsManagerActivity object, Bundle bundle) {
        // Write side for PrivacyListsManagerActivity. restoreState for the same activity reads it
        // back with injectState.
        return PrivacyListsManagerActivityBundler.saveState(object, bundle);
    }

    public static Bundle saveState(PermissionObtainerActivity receiver, Bundle outState) {
        // nonNullBundle is this activity's write step. Callers should keep its result, not
        // outState.
        return PermissionObtainerActivityBundler.nonNullBundle(receiver, outState);
    }

    public static void restoreState(NotesEditorFragment receiver, Bundle savedInstanceState) {
        // Restores through the bundler's inject. Launch arguments use inject(NotesEditorFragment,
        // Bundle) with the parser() factory.
        NotesEditorFragmentBundler.inject(receiver, savedInstanceState);
    }

    public static void restoreState(TagPickerActivity receiver, Bundle savedInstanceState) {
        // The saved bundle goes to the bundler's inject. This differs from
        // inject(TagPickerActivity), which parses the intent.
        TagPickerActivityBundler.inject(receiver, savedInstanceState);
    }

    public static Bundle saveState(MainPreferencesActivity receiver, Bundle outState) {
        // Keep the returned Bundle for restoreState(MainPreferencesActivity, Bundle), the last
        // method in this class.
        return MainPreferencesActivityBundler.saveState(receiver, outState);
    }

    public static void inject(LocationAddEditFragment fragment, Bundle args) {
        // args is supplied by the caller, and parse wraps it without any check here.
        LocationAddEditFragmentBundler.Parser parser = LocationAddEditFragmentBundler.parse(args);
        if (!parser.isBundleNull()) {
            parser.injectInto(fragment);
        }
    }

    public static void inject(LanguagePreferencesActivity activity) {
        // parseIntent reads getIntent() at call time. An empty parser leads to no change below.
        LanguagePreferencesActivityBundler.Parser parser = LanguagePreferencesActivityBundler.parseIntent(activity.getIntent());
        if (!parser.isEmpty()) {
            parser.applyTo(activity);
        }
    }

    public static void restoreState(LanguagePreferencesActivity receiver, Bundle savedInstanceState) {
        // Read side for LanguagePreferencesActivity, paired with
        // saveState(LanguagePreferencesActivity, Bundle).
        LanguagePreferencesActivityBundler.restoreState(receiver, savedInstanceState);
    }

    public static void inject(PrivacyListsManagerFragment fragment, Bundle args) {
        // fromBundle wraps the caller's Bundle. The guard is isBundleNull(), and injectInto
        // applies the values.
        PrivacyListsManagerFragmentBundler.Parser parser = PrivacyListsManagerFragmentBundler.fromBundle(args);
        if (!parser.isBundleNull()) {
            parser.injectInto(fragment);
        }
    }

    public static void inject(PinLockActivity activity) {
        // The parser is built from the intent. The guard and apply calls are isBundleNull() and
        // inject.
        PinLockActivityBundler.Parser parser = PinLockActivityBundler.parseIntent(activity.getIntent());
        if (!parser.isBundleNull()) {
            parser.inject(activity);
        }
    }

    public static PinLockActivityBundler.Builder pinLockActivity(PasswordManipulationPhase manipulationPhase) {
        // Same shape as pinLockFragment: newBuilder(), then the phase setter. For example,
        // pinLockActivity(p) returns newBuilder().setManipulationPhase(p) with p unchecked.
        return PinLockActivityBundler.newBuilder().setManipulationPhase(manipulationPhase);
    }

    public static void restoreState(PinLockActivity receiver, Bundle savedInstanceState) {
        // restoreFields pairs with saveFields in saveState(PinLockActivity, Bundle).
        PinLockActivityBundler.restoreFields(receiver, savedInstanceState);
    }

    public static void inject(AlertEditorFragment fragment, Bundle args) {
        // parse wraps the caller's Bundle. An isEmpty() result of true skips injectInto.
        AlertEditorFragmentBundler.Parser parser = AlertEditorFragmentBundler.parse(args);
        if (!parser.isEmpty()) {
            parser.injectInto(fragment);
        }
    }

    public static void inject(UpgradeActivityFragment fragment, Bundle args) {
        // parseBundle over the passed arguments. applyTo runs only when isEmpty() is false.
        UpgradeActivityFragmentBundler.Parser parser = UpgradeActivityFragmentBundler.parseBundle(args);
        if (!parser.isEmpty()) {
            parser.applyTo(fragment);
        }
    }

    public static void inject(MoveToListPickerFragment fragment, Bundle args) {
        // parser(args) builds the parser. If isEmpty() is true, the fragment is left untouched.
        MoveToListPickerFragmentBundler.Parser parser = MoveToListPickerFragmentBundler.parser(args);
        if (!parser.isEmpty()) {
            parser.applyTo(fragment);
        }
    }

    public static void inject(BasePreferenceActivity activity) {
        // Reads the intent of whatever instance is passed, but overload choice already fixed
        // BasePreferenceActivityBundler as the parser source.
        BasePreferenceActivityBundler.Parser parser = BasePreferenceActivityBundler.parseIntent(activity.getIntent());
        if (!parser.isEmpty()) {
            parser.applyTo(activity);
        }
    }

    public static void restoreState(BasePreferenceActivity receiver, Bundle savedInstanceState) {
        // Forwards the saved bundle unchecked to BasePreferenceActivityBundler.restoreState.
        BasePreferenceActivityBundler.restoreState(receiver, savedInstanceState);
    }

    public static void inject(MoveToListPickerActivity activity) {
        // parseIntent plus an isEmpty() guard, the same shape as inject(ListAddEditActivity).
        MoveToListPickerActivityBundler.Parser parser = MoveToListPickerActivityBundler.parseIntent(activity.getIntent());
        if (!parser.isEmpty()) {
            parser.applyTo(activity);
        }
    }

    public static void restoreState(MoveToListPickerActivity activity, Bundle bundle) {
        // Reads back what putFields wrote in saveState(MoveToListPickerActivity, Bundle).
        MoveToListPickerActivityBundler.restoreFields(activity, bundle);
    }

    public static void inject(DefaultTimePreferenceActivity activity) {
        // fromIntent builds the parser. applyTo runs only when isBundleNull() is false.
        DefaultTimePreferenceActivityBundler.Parser parser = DefaultTimePreferenceActivityBundler.fromIntent(activity.getIntent());
        if (!parser.isBundleNull()) {
            parser.applyTo(activity);
        }
    }

    /**
     * Activity builder with forStartTime already set; defaultTimePreferenceFragment(boolean) is the fragment version.
     */
    public static DefaultTimePreferenceActivityBundler.Builder defaultTimePreferenceActivity(boolean forStartTime) {
        // Example: defaultTimePreferenceActivity(true) returns builder().setForStartTime(true),
        // already holding the flag.
        return DefaultTimePreferenceActivityBundler.builder().setForStartTime(forStartTime);
    }

    public static void restoreState(DefaultTimePreferenceActivity receiver, Bundle savedInstanceState) {
        // restoreInstanceState pairs with saveInstanceState in
        // saveState(DefaultTimePreferenceActivity, Bundle).
        DefaultTimePreferenceActivityBundler.restoreInstanceState(receiver, savedInstanceState);
    }

    public static void inject(NotesEditorActivity activity) {
        // This bundler names its intent parser parserFrom. The guard and apply calls are
        // isBundleNull() and inject.
        NotesEditorActivityBundler.Parser parser = NotesEditorActivityBundler.parserFrom(activity.getIntent());
        if (!parser.isBundleNull()) {
            parser.inject(activity);
        }
    }

    public static void restoreState(NotesEditorActivity receiver, Bundle savedInstanceState) {
        // Restores through the bundler's inject with the saved bundle, separate from intent
        // parsing in inject(NotesEditorActivity).
        NotesEditorActivityBundler.inject(receiver, savedInstanceState);
    }

    public static void inject(PinLockFragment fragment, Bundle args) {
        // parseBundle over the caller's args. inject runs only when isBundleNull() is false.
        PinLockFragmentBundler.Parser parser = PinLockFragmentBundler.parseBundle(args);
        if (!parser.isBundleNull()) {
            parser.inject(fragment);
        }
    }

    public static void inject(TimeZonePickerActivity activity) {
        // parser(intent) followed by a hasNoBundle() guard, the same pattern as
        // inject(TimeZonePickerFragment, Bundle) but fed from the intent.
        TimeZonePickerActivityBundler.Parser parser = TimeZonePickerActivityBundler.parser(activity.getIntent());
        if (!parser.hasNoBundle()) {
            parser.applyTo(activity);
        }
    }

    public static void restoreState(TimeZonePickerActivity receiver, Bundle savedInstanceState) {
        // Forwards to TimeZonePickerActivityBundler.restoreState. Pass the Bundle returned by
        // prepareBundle at save time.
        TimeZonePickerActivityBundler.restoreState(receiver, savedInstanceState);
    }

    public static void inject(ImageViewerActivity activity) {
        // parseIntent then isEmpty(). The parser's apply method here is inject.
        ImageViewerActivityBundler.Parser parser = ImageViewerActivityBundler.parseIntent(activity.getIntent());
        if (!parser.isEmpty()) {
            parser.inject(activity);
        }
    }

    public static void restoreState(ImageViewerActivity receiver, Bundle savedInstanceState) {
        // Read side for ImageViewerActivity, paired with ensureBundle in its saveState.
        ImageViewerActivityBundler.inject(receiver, savedInstanceState);
    }

    public static void inject(GiftCodeActivityFragment fragment, Bundle args) {
        // parseBundle wraps the caller's args. The isBundleNull() guard decides whether inject
        // runs.
        GiftCodeActivityFragmentBundler.Parser parser = GiftCodeActivityFragmentBundler.parseBundle(args);
        if (!parser.isBundleNull()) {
            parser.inject(fragment);
        }
    }

    public static void inject(DefaultTimePreferenceFragment fragment, Bundle args) {
        // fromBundle over the passed args. applyTo is skipped when isBundleNull() is true.
        DefaultTimePreferenceFragmentBundler.Parser parser = DefaultTimePreferenceFragmentBundler.fromBundle(args);
        if (!parser.isBundleNull()) {
            parser.applyTo(fragment);
        }
    }

    public static void inject(QuickAddActivity activity) {
        // QuickAddActivity's parser exposes isNull() as its guard. Like the others, a true result
        // skips applyTo.
        QuickAddActivityBundler.Parser parser = QuickAddActivityBundler.parseIntent(activity.getIntent());
        if (!parser.isNull()) {
            parser.applyTo(activity);
        }
    }

    public static void restoreState(QuickAddActivity receiver, Bundle savedInstanceState) {
        // Read side paired with saveState(QuickAddActivity, Bundle).
        QuickAddActivityBundler.restoreState(receiver, savedInstanceState);
    }

    public static void inject(PrivacyListsManagerActivity activity) {
        // fromIntent builds the parser. injectInto runs only when isBundleNull() is false.
        PrivacyListsManagerActivityBundler.Parser parser = PrivacyListsManagerActivityBundler.fromIntent(activity.getIntent());
        if (!parser.isBundleNull()) {
            parser.injectInto(activity);
        }
    }

    /**
     * Activity-side twin of privacyListsManagerFragment(int). The same managerMode value goes through setManagerMode on
     * PrivacyListsManagerActivityBundler's builder instead of the fragment's.
     */
    public static PrivacyListsManagerActivityBundler.Builder privacyListsManagerActivity(int managerMode) {
        // Example: privacyListsManagerActivity(1) returns
        // PrivacyListsManagerActivityBundler.builder().setManagerMode(1). The int is not checked
        // here.
        return PrivacyListsManagerActivityBundler.builder().setManagerMode(managerMode);
    }

    public static void restoreState(PrivacyListsManagerActivity object, Bundle bundle) {
        // injectState reads back what saveState(PrivacyListsManagerActivity, Bundle) returned.
        PrivacyListsManagerActivityBundler.injectState(object, bundle);
    }

    public static void inject(PermissionObtainerActivity activity) {
        // parse reads getIntent(). An empty parser means inject below is skipped.
        PermissionObtainerActivityBundler.Parser parser = PermissionObtainerActivityBundler.parse(activity.getIntent());
        if (!parser.isEmpty()) {
            parser.inject(activity);
        }
    }

    public static PermissionObtainerActivityBundler.Builder permissionObtainerActivity(ArrayList<String> permissions) {
        // The list is handed to setPermissions as given; null or empty lists are not checked here.
        // Example: a two-name list becomes newBuilder().setPermissions(list).
        return PermissionObtainerActivityBundler.newBuilder().setPermissions(permissions);
    }

    public static void restoreState(PermissionObtainerActivity receiver, Bundle savedInstanceState) {
        // Restores through the bundler's inject. Pair it with nonNullBundle's result from
        // saveState(PermissionObtainerActivity, Bundle).
        PermissionObtainerActivityBundler.inject(receiver, savedInstanceState);
    }

    public static void inject(NotesEditorFragment fragment, Bundle args) {
        // parser(args) over the caller's Bundle. inject runs only when isBundleNull() is false.
        NotesEditorFragmentBundler.Parser parser = NotesEditorFragmentBundler.parser(args);
        if (!parser.isBundleNull()) {
            parser.inject(fragment);
        }
    }

    public static void inject(MainPreferencesActivity activity) {
        // parseIntent reads the current intent. applyTo runs only when isEmpty() is false.
        MainPreferencesActivityBundler.Parser parser = MainPreferencesActivityBundler.parseIntent(activity.getIntent());
        if (!parser.isEmpty()) {
            parser.applyTo(activity);
        }
    }

    public static void restoreState(MainPreferencesActivity receiver, Bundle savedInstanceState) {
        // Forwards the saved bundle unchecked. Pass the Bundle that
        // saveState(MainPreferencesActivity, Bundle) returned.
        MainPreferencesActivityBundler.restoreState(receiver, savedInstanceState);
    }
}
