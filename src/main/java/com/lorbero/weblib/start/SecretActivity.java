/*
 * Gates the first launch behind a privacy consent dialog. A boolean stored under isFirstEnterApp
 * through SharedPreferencesHelper decides whether the dialog is shown or LoginActivity starts at
 * once. The dialog text links its two bracketed titles to web pages through clickable spans.
 * Agreeing stores false and opens LoginActivity; declining stores true and closes the activity, so
 * the dialog comes back on the next launch. SharedPreferencesHelper.init is called in onCreate
 * before the preference is read.
 */
package com.lorbero.weblib.start;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.plugin.website.WebsiteActivity;

public class SecretActivity extends AppCompatActivity {
    private static final String TAG = "SecretActivity";

    /**
     * 是否第一次启动 true ： 是 false：否
     */
    public static boolean isFirst = true;

    private SharedPreferencesHelper spHelper = new SharedPreferencesHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret);

        //初始化shareperferences帮助类
        SharedPreferencesHelper.init(getBaseContext());

        //检测用户是否首次进入App
        isFirst=isFirstEnterApp();

        // isFirst is public and static, so other classes can read this launch's result; the
        // condition here reads the preference again and gets the same value.
        if (isFirstEnterApp()) startDialog();
        else {
            // With consent already stored, the activity hands off to LoginActivity and finishes,
            // so Back does not return here.
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 判断是否第一次进入app
     */
    public boolean isFirstEnterApp() {
        // Defaults to true when the key has never been written, so a fresh install counts as a
        // first launch.
        return (Boolean) spHelper.getData("isFirstEnterApp", true);
    }

    /**
     * 保存首次进入的信息到sp
     */
    public void saveFirstEnterApp() {
        // Writes the same value the agree button stores.
        spHelper.saveData("isFirstEnterApp", false);
    }

    private void startDialog() {
        // The custom layout is set on the window after show(), replacing the content the dialog
        // creates when it is shown.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        // With cancelable off, neither Back nor a tap outside dismisses the dialog, so the user
        // must press one of the two buttons.
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        if (window != null) {
            //设置显示布局
            window.setContentView(R.layout.activity_secret);
            //设置显示的位置
            window.setGravity(Gravity.CENTER);

            // These views come from the window's layout, which is the same activity_secret layout
            // the activity itself uses.
            TextView tvContent = window.findViewById(R.id.tv_content);
            TextView tvCancel = window.findViewById(R.id.tv_cancel);
            TextView tvAgree = window.findViewById(R.id.tv_agree);

            String content = "    感谢您对本公司的支持!本公司非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，尤其是:\n" + " 1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款;\n" + " 2. 约定我们的限制责任、免责条款;\n" + " 3.其他以颜色或加粗进行标识的重要条款。\n"
                    + "如您对以上协议有任何疑问，可通过人工客服与我们联系。您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!";
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(content);
            // 《隐私政策》 and 《用户协议》 are both 6 characters long
            int start = content.indexOf("《");
            // indexOf finds the first 《, which opens 《隐私政策》, so the span from start to start + 6
            // covers that title and opens the legal page.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    WebsiteActivity.activityStart(getBaseContext(), "http://docs.example/pages/c/legal.html");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Both links are drawn blue and without underline.
                    ds.setColor(getResources().getColor(R.color.text_color_blue));
                    ds.setUnderlineText(false);
                }
            }, start, start + 6, 0);

            // lastIndexOf finds the last 《, which opens 《用户协议》; both spans depend on no other 《
            // appearing in the text.
            int end = content.lastIndexOf("《");
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    WebsiteActivity.activityStart(getBaseContext(), "http://docs.example/pages/c/service.html");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.text_color_blue));
                    ds.setUnderlineText(false);
                }
            }, end, end + 6, 0);
            // Without LinkMovementMethod, taps on the ClickableSpan ranges would not reach their
            // onClick methods.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(ssb, TextView.BufferType.SPANNABLE);

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining stores true, so the dialog appears again on the next launch, and
                    // the activity closes without opening login.
                    spHelper.saveData("isFirstEnterApp", true);
                    alertDialog.cancel();
                    alertDialog.dismiss();


                    finish();
                }
            });

            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spHelper.saveData("isFirstEnterApp", false);
                    alertDialog.cancel();
                    // finish only schedules teardown, so the startActivity call after it still
                    // opens LoginActivity.
                    finish();
                    Intent intent = new Intent();
                    intent.setClass(SecretActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
        }
    }
}
