/*
 * Puts a launcher shortcut for one business id onto the home screen, or takes it off, using the
 * stored context for every system call. On API 26 and later it goes through ShortcutManager: it
 * disables or re-enables a pinned shortcut whose id equals bizId, and asks the launcher to pin a
 * new one only when none matches. Below API 26 it sends the launcher's install or uninstall
 * broadcast, carrying a ShortCut activity intent, the label and an icon. createShortcut always
 * calls removeShortcut first. On newer systems an existing pin is therefore disabled and then
 * enabled again, and on older ones an uninstall broadcast comes before the install.
 */
package devTools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.DisplayMetrics;

import com.biz.dataManagement.BizDataManager.AppSettings;
import com.global.ShortCut;
import com.paptap.pt318311.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This Class is responsible for adding or removing Shortcuts of the platform (Android) from the default platform launcher.
 *
 */
public class ShortcutHelper extends Activity {
    /**
     * Supplies resources, display metrics, system services and broadcasts for both operations; it
     * is set once in the constructor and never replaced.
     */
    private Context context;

    /**
     * Constructor method with parameters.
     *
     * @param context - Context. Activity.
     *
     */
    public ShortcutHelper(Context context){
        this.context = context;
    }

    /**
     * This method add a Shortcut of this app in the platform default launcher.
     *
     * @param bizName - String, name of the Shortcuts.
     * @param bizId - String, biz identifier.
     *
     */
    public void createShortcut(String bizName, String bizId){
        // An empty art string makes the three-argument overload fall back to the business icon
        // from AppSettings.
        this.createShortcut(bizName, bizId, "");
    }

    /**
     * Builds the launch intent and icon once and uses them on both API paths; bizName becomes the
     * label, and bizId becomes both the intent extra and, on API 26+, the shortcut id.
     */
    public void createShortcut(String bizName, String bizId, String bizArt){

        // Empty art means the configured business icon; the value is then reduced to a file name
        // before it is handed to the image loader.
        if(bizArt.equals("")){bizArt = AppSettings.bizInfo.getBizIcon();}
        bizArt = AppUtils.getFileNameFromUri(bizArt);

        // Runs removal first with the same id and name; on API 26+ this disables a matching pinned
        // shortcut, which the enable call further down turns back on.
        this.removeShortcut(bizName, bizId, bizArt);

        Intent shortcutIntent = new Intent(context, ShortCut.class);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.putExtra("biz_id",bizId);
        shortcutIntent.putExtra("push_id","0");
        // addIntent is only broadcast below API 26; on newer systems its extras are built but the
        // ShortcutInfo path is used instead.
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, bizName);

        ImageManager imageManager = new ImageManager(context);
        Bitmap bitmap = null;
        // The cached image is requested at 144 by 144, and defaultSize stays 144 unless the
        // density switch picks another edge.
        int height = 144;
        int width = 144;
        int defaultSize = 144;
        try
        {
            bitmap = imageManager.loadCachedBitmap(bizArt, String.format("icon/%s", bizId), width, height);
        } catch (Exception e) {
            // A load failure leaves bitmap null, so the else branch below sets the same resource
            // icon again.
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
        }

        if(bitmap != null){

            int dens = context.getResources().getDisplayMetrics().densityDpi;

            // Picks the square edge for the broadcast icon. Medium density gives 48, or 72 when
            // the screen is at least 800 pixels wide, so a 160 dpi screen 1080 pixels wide gets
            // 72. TV and high density give 72, extra-high gives 96, and every other density keeps
            // 144.
            switch(dens){
                case DisplayMetrics.DENSITY_MEDIUM:
                    defaultSize = 48;

                    int widthR = context.getResources().getDisplayMetrics().widthPixels;

                    if (widthR >= 800) {
                        defaultSize = 72;
                    }

                    break;
                case DisplayMetrics.DENSITY_TV:
                case DisplayMetrics.DENSITY_HIGH:
                    defaultSize = 72;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    defaultSize = 96;
                    break;
                default:
            }

            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(bitmap ,defaultSize, defaultSize, true));
        } else {
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            ArrayList<String> myShortcuts = new ArrayList<>();

            // Adds bizId once for each pinned shortcut of this app that carries that id.
            List<ShortcutInfo> shortcutList = shortcutManager.getPinnedShortcuts();
            for(int cont = 0; cont < shortcutList.size(); cont++){

                if(shortcutList.get(cont).getId().equals(bizId)){
                    myShortcuts.add(bizId);
                }

            }

            // An existing pin is only re-enabled, so its label and icon stay as they were; a new
            // pin is requested only when none matched.
            if(myShortcuts.size() > 0){
                shortcutManager.enableShortcuts(myShortcuts);

            }else{


                Icon icon = null;
                // The pinned icon uses the bitmap as loaded, not the density-scaled copy made for
                // the broadcast.
                if (bitmap != null) {
                    icon = Icon.createWithBitmap(bitmap);
                } else {
                    icon = Icon.createWithResource(context, R.drawable.icon);
                }

                // If the launcher cannot pin shortcuts, nothing is created on this path and
                // nothing is reported.
                if(shortcutManager.isRequestPinShortcutSupported()){

                    ShortcutInfo pinShortcutInfo =
                            new ShortcutInfo.Builder(context, bizId)
                                    .setShortLabel(bizName)
                                    .setLongLabel(bizName)
                                    .setIcon(icon)
                                    .setIntent(shortcutIntent)
                                    .build();

                    // With a null callback the app is not told whether the user accepted the pin.
                    shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                }

            }

        }else{

            // Older launchers add the shortcut when they receive this broadcast with the intent,
            // name and icon extras.
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            context.sendBroadcast(addIntent);

        }

    }

    /**
     * This method remove a Shortcut of this app in the platform default launcher.
     *
     * @param bizName - String, name of the Shortcuts.
     * @param bizId - String, biz identifier.
     *
     */
    public void removeShortcut(String bizName, String bizId){
        // Passes an empty icon, which the pre-API 26 branch replaces with the configured business
        // icon.
        removeShortcut(bizName, bizId, "");
    }

    /**
     * On API 26+ only bizId matters; the name and icon arguments are used only on the broadcast
     * path.
     */
    public void removeShortcut(String bizName, String bizId, String bizIcon){



        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            ArrayList<String> myShortcuts = new ArrayList<>();

            List<ShortcutInfo> shortcutList = shortcutManager.getPinnedShortcuts();
            for(int cont = 0; cont < shortcutList.size(); cont++){

                if(shortcutList.get(cont).getId().equals(bizId)){
                    myShortcuts.add(bizId);
                }

            }

            if(myShortcuts.size() > 0){
                // Disabling leaves the pinned shortcut in place but unusable until enableShortcuts
                // is called with the same id, which createShortcut does.
                shortcutManager.disableShortcuts(myShortcuts);
            }

        }else{

            if(bizIcon.equals("")){bizIcon = AppSettings.bizInfo.getBizIcon();}

            // Rebuilds the same launch intent as createShortcut, so the uninstall request names
            // the same target as the install.
            Intent shortcutIntent = new Intent(context, ShortCut.class);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.putExtra("biz_id", bizId);
            shortcutIntent.putExtra("push_id", "0");

            Intent removeIntent = new Intent();
            removeIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, bizName);

            ImageManager imageManager = new ImageManager(context);
            Bitmap bitmap = null;
            int height = 144;
            int width = 144;
            int defaultSize = 144;
            try
            {
                bitmap = imageManager.loadCachedBitmap(bizIcon, String.format("icon/%s", bizId), width, height);
            } catch (Exception e) {
                removeIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
            }

            if(bitmap != null) {

                int dens = context.getResources().getDisplayMetrics().densityDpi;

                // Same size table as in createShortcut, here applied to the bitmap before it is
                // attached.
                switch(dens){
                    case DisplayMetrics.DENSITY_MEDIUM:
                        defaultSize = 48;

                        int widthR = context.getResources().getDisplayMetrics().widthPixels;

                        if (widthR >= 800) {
                            defaultSize = 72;
                        }

                        break;
                    case DisplayMetrics.DENSITY_TV:
                    case DisplayMetrics.DENSITY_HIGH:
                        defaultSize = 72;
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        defaultSize = 96;
                        break;
                    default:
                }

                bitmap = Bitmap.createScaledBitmap(bitmap ,defaultSize, defaultSize, true);
                removeIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            } else {
                removeIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
            }

            // The uninstall broadcast carries the same kinds of extras as the install one: intent,
            // name and icon.
            removeIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
            context.sendBroadcast(removeIntent);

        }


    }

}
