/*
 * Screen that walks the user through a list of Android runtime permissions, built on
 * BasePermissionActivity from the fastaccess permission library. onCreate reads its extras through
 * the Bundler and turns each requested permission name into a PermissionModel with a title,
 * message and image. It keeps only those that PermissionHelper reports as declined, then hands
 * control to the base class, which obtains them through permissions(). The caller gets
 * RESULT_CANCELED unless onIntroFinished runs, which returns RESULT_OK with the extra metadata map
 * under the key "map". When a permission that cannot be skipped is permanently denied, the screen
 * shows a snackbar that opens the app settings.
 */
package com.quadalix.seltania.v2.screens.permissions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.activity.BasePermissionActivity;
import com.fastaccess.permission.base.model.PermissionModel;
import com.fastaccess.permission.base.model.PermissionModelBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.quadalix.seltania.R;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RequireBundler(requireAll = false)
public class PermissionObtainerActivity extends BasePermissionActivity {

    /**
     * Built once in onCreate from the permissions extra. permissions() and
     * permissionIsPermanentlyDenied both read it, the latter to find a model by name.
     */
    private List<PermissionModel> permissionModels = new ArrayList<>();

    /**
     * When set, this replaces the app label in the permanent-denial snackbar message.
     */
    @Arg @Required(false) String contextName;
    @Arg @Required(true) ArrayList<String> permissions;
    /**
     * Keeps this empty default unless injection supplies a map; onIntroFinished returns whichever
     * map is here.
     */
    @Arg @Required(false) HashMap<String, Object> extraMetaData = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // Pairs with the hold/close transition set in onIntroFinished().
        this.overridePendingTransition(R.anim.activity_open_enter, R.anim.hold);
    }

    @Override
    protected boolean backPressIsEnabled() {
        return true;
    }

    /**
     * The permissions are read before the base class asks for them in super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, because the permissions field is still null until the extras are
        // injected.
        Bundler.inject(this);

        // A missing permissions extra leaves the model list empty.
        if (permissions != null)
            permissionModels.addAll(buildPermissionModels(this, permissions));

        // The result defaults to cancelled. Only onIntroFinished() replaces it with RESULT_OK, so
        // any other exit reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onCreate(savedInstanceState);
        // Pairs with the hold/close transition set in onIntroFinished().
        this.overridePendingTransition(R.anim.activity_open_enter, R.anim.hold);
    }

    @Override
    protected void onIntroFinished() {
        Intent resultIntent = new Intent();
        // A HashMap is Serializable, so the caller can read the map back with
        // getSerializableExtra("map").
        resultIntent.putExtra("map", getExtraMetaData());
        setResult(RESULT_OK, resultIntent);

        // overridePendingTransition follows finish() so that the close animation applies to this
        // exit.
        finish();
        this.overridePendingTransition(R.anim.hold, R.anim.activity_close_exit);
    }

    @Override
    protected void onUserDeclinePermission(String message) {

    }

    @NonNull
    @Override
    protected List<PermissionModel> permissions() {
        // Filtered again at call time, so the list reflects PermissionHelper now, not when onCreate()
        // built it.
        return filterGranted(this, permissionModels);
    }

    @Nullable
    @Override
    protected ViewPager.PageTransformer pagerTransformer() {
        return null;
    }

    @Override
    protected int theme() {
        return R.style.A2DOV2_Theme_DialogWhenLarge_PermissionObtainer;
    }

    public HashMap<String, Object> getExtraMetaData() {
        return extraMetaData;
    }

    /**
     * Names that createPermissionModel does not handle return null and are skipped; the rest then
     * go through filterGranted. For example, [CAMERA, READ_SMS] with camera declined gives one
     * CAMERA model.
     */
    public static List<PermissionModel> buildPermissionModels(Context context, ArrayList<String> permissions) {
        ArrayList<PermissionModel> result = new ArrayList<>();

        for(String permission : permissions) {
            PermissionModel model = createPermissionModel(context, permission);
            if (model != null)
                result.add(model);
        }

        return filterGranted(context, result);
    }

    /**
     * Keeps, in their original order, only the models whose permission PermissionHelper reports as
     * declined. A null input gives an empty list, never null.
     */
    public static List<PermissionModel> filterGranted(Context context, List<PermissionModel> permissionModels) {
        List<PermissionModel> result = new ArrayList<>();

        if (permissionModels != null) {
            for (PermissionModel model : permissionModels) {
                if (PermissionHelper.isPermissionDeclined(context, model.getPermissionName())) {
                    result.add(model);
                }
            }
        }

        return result;
    }


    /**
     * Returns null for any permission not listed here. Only location and record audio can be skipped.
     */
    public static PermissionModel createPermissionModel(Context context, @NonNull String permission) {
        // Every branch builds a model of the same shape and differs only in permission name,
        // texts, image and whether the step can be skipped.
        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            return PermissionModelBuilder.withContext(context).withCanSkip(false).withPermissionName(Manifest.permission.READ_CONTACTS)
                    .withTitle(R.string.permission_title_read_contacts).withMessage(R.string.permission_message_read_contacts)
                    .withExplanationMessage(R.string.permission_explain_read_contacts).withLayoutColorRes(R.color.colorPrimary)
                    .withImageResourceId(R.drawable.vector_dialog_contacts).build();
        } else if (permission.equals(Manifest.permission.WRITE_CONTACTS)) {
            return PermissionModelBuilder.withContext(context).withCanSkip(false).withPermissionName(Manifest.permission.WRITE_CONTACTS)
                    .withTitle(R.string.permission_title_write_contacts).withMessage(R.string.permission_message_write_contacts)
                    .withExplanationMessage(R.string.permission_explain_write_contacts).withLayoutColorRes(R.color.colorPrimary)
                    .withImageResourceId(R.drawable.vector_dialog_contacts).build();
        } else  if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return PermissionModelBuilder.withContext(context).withCanSkip(true).withPermissionName(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withTitle(R.string.permission_title_location).withMessage(R.string.permission_message_location)
                    .withExplanationMessage(R.string.permission_explain_location).withLayoutColorRes(R.color.colorPrimary)
                    .withImageResourceId(R.drawable.vector_dialog_location).build();
        } else  if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Both storage names map to this one model, so asking for READ_EXTERNAL_STORAGE builds
            // a model that requests WRITE_EXTERNAL_STORAGE.
            return PermissionModelBuilder.withContext(context).withCanSkip(false).withPermissionName(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withTitle(R.string.permission_title_write_storage).withMessage(R.string.permission_message_write_storage)
                    .withExplanationMessage(R.string.permission_explain_write_storage).withLayoutColorRes(R.color.colorPrimary)
                    .withImageResourceId(R.drawable.vector_dialog_storage).build();
        } else  if (permission.equals(Manifest.permission.CAMERA)) {
            return PermissionModelBuilder.withContext(context).withCanSkip(false).withPermissionName(Manifest.permission.CAMERA)
                    .withTitle(R.string.permission_title_camera).withMessage(R.string.permission_message_camera)
                    .withExplanationMessage(R.string.permission_explain_camera).withLayoutColorRes(R.color.colorPrimary)
                    .withImageResourceId(R.drawable.vector_dialog_camera).build();
        } else  if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            return PermissionModelBuilder.withContext(context).withCanSkip(true).withPermissionName(Manifest.permission.RECORD_AUDIO)
                    .withTitle(R.string.permission_title_record).withMessage(R.string.permission_message_record)
                    .withExplanationMessage(R.string.permission_explain_record).withLayoutColorRes(R.color.colorPrimary)
                    .withImageResourceId(R.drawable.vector_dialog_audio).build();
        }

        return null;
    }

    @Override
    protected void permissionIsPermanentlyDenied(String permissionName) {
        PermissionModel permissionModel = null;
        // The scan does not stop at the first match, so if two models share a name, the last one
        // wins.
        for (PermissionModel model : permissionModels)
            if (model.getPermissionName().equals(permissionName))
                permissionModel = model;

        // Acts only on API 23+ with a model that cannot be skipped; otherwise the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionModel != null && !permissionModel.isCanSkip()) {
            // Used only to get the app label for the snackbar message.
            PackageManager packageManager = getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                // If the lookup fails, applicationInfo stays null and the message falls back to
                // "the app".
                applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException ignored) {}

            // Order of choice: contextName when it is set, otherwise the app label, otherwise "the
            // app".
            String name = contextName == null ? (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "the app") : contextName;

            // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed or replaced, so the
            // Settings action stays reachable. pager is the base class's ViewPager and serves as
            // the anchor view.
            Snackbar snackbar = Snackbar.make(pager,  "This permission is required for " + name + " to work.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Settings", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // permissionHelper is the base class's helper, which opens this app's
                            // settings screen.
                            permissionHelper.openSettingsScreen();
                        }
                    });

            snackbar.setActionTextColor(Color.argb(255, 0, 255, 0));

            // Looks up the snackbar's text view by the Material id so its color can be set to
            // white.
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);

            textView.setTextColor(Color.argb(255,255,255,255));

            snackbar.show();
        }
    }

    interface IPermissionObtainerListener {
        public void onGranted();
        public void onDenied();
    }
}
