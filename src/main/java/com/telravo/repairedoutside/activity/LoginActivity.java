package com.telravo.repairedoutside.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telravo.base.AppContext;
import com.telravo.base.net.HttpManager;
import com.telravo.base.util.DeviceInfo;
import com.telravo.rapairedoutside.sdk.base.KeyboardUtil;
import com.telravo.rapairedoutside.sdk.base.LoadingDialog;
import com.telravo.rapairedoutside.sdk.base.ToastUtil;
import com.telravo.rapairedoutside.sdk.base.dialog.ClickableColorSpan;
import com.telravo.rapairedoutside.sdk.base.dialog.MessageDialog;
import com.telravo.rapairedoutside.sdk.base.permission.PermissionRequester;
import com.telravo.rapairedoutside.sdk.upgrade.UpgradeManager;
import com.telravo.rapairedoutside.sdk.web.WebConfig;
import com.telravo.insurance.uilib.views.otp.presenter.SmsCodePresenter;
import com.telravo.repairedoutside.BuildConfig;
import com.telravo.repairedoutside.R;
import com.telravo.repairedoutside.http.ResultCallback;
import com.telravo.repairedoutside.login.LoginCache;
import com.telravo.repairedoutside.login.UserInfo;
import com.telravo.repairedoutside.sms.SmsVerifyPresenter;
import com.telravo.user.UserManager;
import com.ixreza.agent.android.harvest.Statistics;
import com.ixreza.agent.android.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
@Instrumented
public class LoginActivity extends AppCompatActivity {

    private boolean upgradeChecked = false;
    /**
     * Starts null and is handed out unchecked by onActivityResult and getUpgradeManager, so every
     * receiver must accept null.
     */
    private UpgradeManager upgradeManager = null;
    private EditText accountInput;
    private EditText passwordInput;
    private Button loginButton;
    private CheckBox rememberAccountBox;
    private TextView agreementText;
    private CheckBox agreeCheckBox;
    private TextView hintText;
    private ImageView logoImage;
    private TextView versionText;
    private TextView protocolText;
    private TextView serviceText;

    private boolean loggingIn;

    // Accessors used by the listener classes declared in their own files
    static void login(LoginActivity activity) {
        activity.login();
    }

    static void checkUpgrade(LoginActivity activity, UpgradeManager upgradeManager) {
        activity.checkUpgrade(upgradeManager);
    }

    static void confirmSmsLogin(LoginActivity activity, UserInfo info) {
        activity.confirmSmsLogin(info);
    }

    static void completeLogin(LoginActivity activity, UserInfo info, String mobile) {
        activity.completeLogin(info, mobile);
    }

    static void verifyBySms(LoginActivity activity, String mobile) {
        activity.verifyBySms(mobile);
    }

    static void exitApp(LoginActivity activity) {
        activity.exitApp();
    }

    static Activity getActivity(LoginActivity activity) {
        return activity.getActivity();
    }

    static void updateLoginButton(LoginActivity activity) {
        activity.updateLoginButton();
    }

    static Context getContext(LoginActivity activity) {
        return activity.getContext();
    }

    static void openStorageSettings(LoginActivity activity) {
        activity.openStorageSettings();
    }

    static void openPasswordChange(LoginActivity activity) {
        activity.openPasswordChange();
    }

    /**
     * Returns the live field, so callers see whatever value it holds at call time, including null.
     */
    static UpgradeManager getUpgradeManager(LoginActivity activity) {
        return activity.upgradeManager;
    }

    static void onUpgradeCheckFailed(LoginActivity activity) {
        activity.onUpgradeCheckFailed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is handled only on API 30 and above, where
        // Environment.isExternalStorageManager(File) exists. On older versions or other codes the
        // result is ignored.
        if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The grant is read from Environment, not from resultCode, so the outcome does not
            // depend on how the settings screen returned.
            if (Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())) {
                requestStoragePermission(this.upgradeManager);
            } else {
                // On denial the user is told storage permission failed. upgradeManager is still
                // passed on, so handling continues on both paths.
                ToastUtil.show(getContext(), "存储权限获取失败");
                checkUpgrade(this.upgradeManager);
            }
        }
    }

    /**
     * Opens the given H5 page in the web container. The empty title lets the page read the saved
     * user info.
     */
    private void openWebPage(Activity activity, String url) {
        WebConfig.getInstance().open(activity, url, "", "", "", null);
    }

    /**
     * Runs the upgrade check; the manager may be null.
     */
    private void checkUpgrade(UpgradeManager manager) {
        if (manager != null) {
            manager.checkUpdate();
        }
    }

    /**
     * Confirms the SMS-verified user with the server; SmsLoginCallback finishes the login.
     */
    private void confirmSmsLogin(UserInfo userInfo) {
        LoadingDialog.show(this, getString(R.string.login_loading), false);
        Map<String, String> map = new HashMap<>();
        map.put("mobileNo", LoginCache.getInstance().getMobile());
        map.put("userId", userInfo.getUserId());
        HttpManager.post("https://host.example/api/ros/gateway/v2/app/login/messageCode/login")
                .params(map)
                .custSafe()
                .execute(new ResultCallback(new SmsLoginCallback(this, userInfo)));
    }

    /**
     * Stores the user, remembers the account when asked, reports the member id and opens the H5
     * home page in place of the login screen.
     */
    private void completeLogin(UserInfo userInfo, String mobile) {
        UserManager.getInstance().setLoginState(true, userInfo);
        LoginCache.getInstance().setMobile(mobile);
        LoginCache.getInstance().setAccount(rememberAccountBox.isChecked() ? mobile : null);
        Statistics.onMemberId(userInfo.getUserId());
        loggingIn = true;
        openWebPage(this, BuildConfig.OCFT_WEBVIEW_HOST_URL + (UserManager.getInstance().isSpecialUser() ? "/tab/order" : "/homePage"));
        finish();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Asks for storage access, then runs the upgrade check through StoragePermissionListener.
     */
    private void requestStoragePermission(UpgradeManager manager) {
        PermissionRequester requester = new PermissionRequester(this);
        requester.setCallback(new StoragePermissionListener(this, manager));
        requester.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * The server asked for SMS verification: the OTP popup sends a code to the mobile and checks it.
     */
    private void verifyBySms(String mobile) {
        LoginCache.getInstance().setMobile(mobile);
        final SmsCodePresenter presenter = new SmsCodePresenter(this);
        final SmsVerifyPresenter listener = new SmsVerifyPresenter(presenter, mobile, "login", new SmsLoginListener(this, mobile));
        presenter.show();
        // show() posts the popup; the listener asks for the first code once it is showing.
        findViewById(android.R.id.content).post(new Runnable() {
            @Override
            public void run() {
                presenter.setStateListener(listener);
            }
        });
    }

    /**
     * The login button is enabled only when both account and password are filled.
     */
    private void updateLoginButton() {
        loginButton.setEnabled(!isBlank(accountInput.getText().toString()) && !isBlank(passwordInput.getText().toString()));
    }

    private boolean checkAccount(String text) {
        if (isBlank(text)) {
            ToastUtil.show(this, getString(R.string.login_account_empty));
            return false;
        }
        return true;
    }

    /**
     * Upgrade check on entry. From Android 11 storage access is granted in the settings screen
     * (request 1), asked for through a dialog first.
     */
    private void startUpgradeCheck() {
        upgradeChecked = true;
        upgradeManager = UpgradeManager.getInstance(this);
        upgradeManager.setAutoInstall(false);
        upgradeManager.setCallback(new LoginUpgradeCallback(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())) {
            MessageDialog.builder().setTitle(getString(R.string.tips))
                    .setMessage(getString(R.string.login_storage_message))
                    .setPositiveText(getString(R.string.login_storage_settings))
                    .setNegativeText(getString(R.string.dialog_cancel))
                    .setSubmitListener(new StorageSettingsListener(this))
                    .setExitListener(new StorageDialogCancelListener(this))
                    .show(getSupportFragmentManager());
        } else {
            requestStoragePermission(upgradeManager);
        }
    }

    private boolean checkPassword(String text) {
        if (isBlank(text)) {
            ToastUtil.show(this, getString(R.string.login_password_empty));
            return false;
        }
        return true;
    }

    /**
     * Leaves the app after the exit dialog was confirmed.
     */
    private void exitApp() {
        loggingIn = true;
        AppContext.getInstance().exitApp();
    }

    /**
     * Trusts this device for the user, so that the next password login needs no SMS code.
     */
    final void bindDevice(String userId) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("deviceId", DeviceInfo.getDeviceId(this));
        HttpManager.post("https://host.example/api/ros/gateway/v2/app/login/device/bind")
                .params(map)
                .custSafe()
                .execute(new ResultCallback(new DeviceBindCallback(this)));
    }

    /**
     * Password login: refused on screen when the account or password is empty or the agreement is
     * not checked; PasswordLoginCallback handles the answer.
     */
    private void login() {
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (loggingIn || !checkAccount(account) || !checkPassword(password)) {
            return;
        }
        if (!agreeCheckBox.isChecked()) {
            ToastUtil.show(this, getString(R.string.login_agreement_unchecked));
            return;
        }
        KeyboardUtil.hideKeyboard(this, getCurrentFocus());
        Map<String, String> map = new HashMap<>();
        map.put("mobileNo", account);
        map.put("password", password);
        map.put("deviceId", DeviceInfo.getDeviceId(this));
        HttpManager.post("https://host.example/api/ros/gateway/v2/app/login/password")
                .params(map)
                .custSafe()
                .execute(new PasswordLoginCallback(this, account));
    }

    /**
     * Forgot password.
     */
    private void openPasswordChange() {
        startActivity(new Intent(this, PasswordChangeActivity.class));
    }

    /**
     * The agreement sentence with its tappable link.
     */
    private void initAgreementText() {
        String text = getString(R.string.login_agreement);
        String link = getString(R.string.login_privacy_link);
        SpannableString span = new SpannableString(text + link);
        span.setSpan(new ClickableColorSpan(new PrivacyLinkListener(this), getResources().getColor(R.color.login_link), Color.TRANSPARENT),
                text.length(), text.length() + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(span);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Version and the remembered account.
     */
    private void showVersionAndAccount() {
        versionText.setText("V" + BuildConfig.VERSION_NAME);
        String account = LoginCache.getInstance().getAccount();
        rememberAccountBox.setChecked(account != null);
        if (account != null) {
            accountInput.setText(account);
            accountInput.setSelection(account.length());
        }
    }

    /**
     * A failed upgrade check is tried again on the next resume.
     */
    private void onUpgradeCheckFailed() {
        upgradeChecked = false;
    }

    /**
     * Android 11 and above: the settings screen for all-files access, answered in onActivityResult.
     */
    private void openStorageSettings() {
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + getPackageName())), 1);
    }

    private Activity getActivity() {
        return this;
    }

    private Context getContext() {
        return this;
    }

    /**
     * Listeners of the views.
     */
    private void initListeners() {
        passwordInput.setOnEditorActionListener(new LoginEditorActionListener(this));
        loginButton.setOnClickListener(new LoginClickListener(this));
        hintText.setOnClickListener(new ForgotPasswordClickListener(this));
        accountInput.addTextChangedListener(new AccountWatcher(this));
        passwordInput.addTextChangedListener(new LoginPasswordWatcher(this));
        protocolText.setOnClickListener(new ProtocolClickListener(this));
        serviceText.setOnClickListener(new ServiceClickListener(this));
        rememberAccountBox.setOnClickListener(new RememberAccountClickListener(this));
        logoImage.setOnClickListener(new LogoClickListener(this));
    }

    public void findViews() {
        accountInput = findViewById(R.id.et_account);
        passwordInput = findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_login);
        rememberAccountBox = findViewById(R.id.cb_remember);
        agreementText = findViewById(R.id.tv_agreement);
        agreeCheckBox = findViewById(R.id.cb_agree);
        hintText = findViewById(R.id.tv_hint);
        logoImage = findViewById(R.id.iv_logo);
        versionText = findViewById(R.id.tv_version);
        protocolText = findViewById(R.id.tv_protocol);
        serviceText = findViewById(R.id.tv_service);
    }

    public void initViews() {
        initListeners();
        initAgreementText();
        showVersionAndAccount();
        updateLoginButton();
    }

    /**
     * Back goes through finish(), so it too asks first.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Back (and any other finish) first asks whether to leave the app, unless the login is done
     * or the exit was confirmed.
     */
    @Override
    public void finish() {
        if (loggingIn) {
            super.finish();
            return;
        }
        MessageDialog.builder().setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.login_exit_message))
                .setPositiveText(getString(R.string.login_exit))
                .setNegativeText(getString(R.string.dialog_cancel))
                .setSubmitListener(new ExitConfirmListener(this))
                .show(getSupportFragmentManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViews();
        initViews();
    }

    @Override
    protected void onDestroy() {
        LoadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!upgradeChecked) {
            startUpgradeCheck();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
