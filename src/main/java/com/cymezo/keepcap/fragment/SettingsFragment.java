/*
 * Builds the settings screen from a preference resource, shows the installed version as a disabled
 * entry, and turns preference taps into actions. onPreferenceTreeClick compares the clicked key
 * with keys held as string resources. Seven of the ten keys record an analytics event, and wechat,
 * intro, feedback and rate also run a private handler. The two camera-correction keys open
 * CameraCorrectionActivity without an event, and the share key goes to ShareUtil. Every branch
 * then reaches the superclass call, whose result goes back to the framework.
 */
package com.cymezo.keepcap.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.activity.CameraCorrectionActivity;
import com.cymezo.keepcap.activity.IntroActivity;
import com.cymezo.keepcap.util.PackageUtil;
import com.cymezo.keepcap.util.ShareUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class SettingsFragment extends PreferenceFragment {
    private static final String TAG = "SettingsFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource must be loaded first, or findPreference below finds nothing.
        addPreferencesFromResource(R.xml.preferences);
        String keyVersion = getString(R.string.key_version);
        String version = getVersionName();
        setStringSummary(keyVersion, version);
        // Disabling keeps the entry from reacting to taps; unlike setStringSummary this call has
        // no guard, so the version key must exist in the resource.
        findPreference(keyVersion).setEnabled(false);
    }

    /**
     * Reads versionName from this app's own package info with flags 0; if the package manager
     * cannot resolve its own name, the localized cannot_get_version text is returned instead.
     */
    private String getVersionName() {
        Context context = getActivity();
        PackageManager pack = context.getPackageManager();
        String versionName;
        try {
            PackageInfo info = pack.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = getString(R.string.cannot_get_version);
        }
        return versionName;
    }

    /**
     * A null key or one matching no resource string fails every equals check, since getString is
     * the receiver, and goes straight to the superclass call.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        Log.d(TAG, "Preference Clicked: " + preference.getKey());
        String key = preference.getKey();
        if (getString(R.string.key_offical_wechat).equals(key)) {
            MobclickAgent.onEvent(getActivity(), "wechat");
            onOfficialWeChat();
        } else if (getString(R.string.key_intro_screen).equals(key)) {
            MobclickAgent.onEvent(getActivity(), "WelcomePage");
            onIntroScreen();
        } else if (getString(R.string.key_feedback).equals(key)) {
            MobclickAgent.onEvent(getActivity(), "Feedback");
            onFeedback();
        } else if (getString(R.string.key_save_original).equals(key)) {
            MobclickAgent.onEvent(getActivity(), "Saveartwork");
        } else if (getString(R.string.key_rate_this_app).equals(key)) {
            MobclickAgent.onEvent(getActivity(), "Score");
            onRateThisApp();
        } else if (getString(R.string.key_about).equals(key)) {
            MobclickAgent.onEvent(getActivity(), "respect");
        } else if (getString(R.string.key_offical_weibo).equals(key)) {
            MobclickAgent.onEvent(getActivity(), "weibo");
        } else if (getString(R.string.key_camera_correction_front).equals(key)) {
            onAdjustCamera(CameraType.kFrontFacing);
        } else if (getString(R.string.key_camera_correction_back).equals(key)) {
            onAdjustCamera(CameraType.kBackFacing);
        } else if (getString(R.string.key_share).equals(key)) {
            ShareUtil.doRecommendToFriends(getActivity());
        }
        // Handlers run before this call, and its result alone decides whether the click counts as
        // handled.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Opens the market listing for this app's own package name.
     */
    private void onRateThisApp() {
        Context context = getActivity();
        PackageUtil.openMarket(context, context.getPackageName());
    }

    /**
     * Selects which camera-type constant onAdjustCamera puts on the intent.
     */
    private enum CameraType {
        kFrontFacing,
        kBackFacing,
    }

    /**
     * The extra is how CameraCorrectionActivity tells the cameras apart.
     */
    private void onAdjustCamera(CameraType type) {
        Intent intent = new Intent(getActivity(), CameraCorrectionActivity.class);
        // Both enum constants have a case, so the intent always carries a camera-type extra.
        switch (type) {
        case kFrontFacing:
            intent.putExtra(CameraCorrectionActivity.EXTRA_CAMERA_TYPE, CameraCorrectionActivity.TYPE_FRONT);
            break;
        case kBackFacing:
            intent.putExtra(CameraCorrectionActivity.EXTRA_CAMERA_TYPE, CameraCorrectionActivity.TYPE_BACK);
            break;
        }
        startActivity(intent);
    }

    /**
     * Starts the feedback library's own screen; nothing comes back here.
     */
    private void onFeedback() {
        FeedbackAgent agent = new FeedbackAgent(getActivity());
        agent.startFeedbackActivity();
    }

    /**
     * Reopens the intro screen on request, with no extras.
     */
    private void onIntroScreen() {
        Intent intent = new Intent(getActivity(), IntroActivity.class);
        startActivity(intent);
    }

    /**
     * The id goes to the clipboard before the dialog is shown, so it can be pasted whichever
     * button is pressed. The positive button passes the WeChat package name from resources to
     * PackageUtil.openAppOrMarket, and the negative button only closes the dialog.
     */
    private void onOfficialWeChat() {
        final String officialWeChatId = getString(R.string.wechat_id);
        String description = getString(R.string.wechat_id_description);
        copyToClipboard(description, officialWeChatId);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.dialog_official_wechat_message);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                PackageUtil.openAppOrMarket(getActivity(), getString(R.string.wechat_package));
            }
        });
        builder.setNegativeButton(android.R.string.no, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Replaces the primary clip with plain text; label describes the clip and text is what gets
     * pasted.
     */
    private void copyToClipboard(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * findPreference returns null for an unknown key, so the catch turns a missing preference into
     * a logged warning instead of a crash in onCreate.
     */
    private void setStringSummary(String preference, String value) {
        try {
            findPreference(preference).setSummary(value);
        } catch (RuntimeException e) {
            Log.w(TAG, "Failed to set " + preference + " to " + value);
        }
    }
}
