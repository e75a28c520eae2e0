/*
 * Shows an account web page chosen by the option intent extra, with the settings button hidden.
 */
package in.org.garnoria.slbus.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import in.org.garnoria.slbus.R;

public class WebViewActivity extends BaseActivity {
          WebView webView;
          String option,url;
          @Override
          protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    setContentView(R.layout.activity_web_view);
                    webView = (WebView) findViewById(R.id.webView);
                    findViewById(R.id.settingBtn).setVisibility(View.GONE);
                    option = getIntent().getStringExtra("option");
          }

          @Override
          protected void onResume() {
                    super.onResume();
                 // change and forgot both open the password reset page, and create opens the
                 // signup page. Any other value finishes the activity.
                 switch (option){
                           case "change" :
                                     url = "https://portal.example/web/reset_password";
                                     break;
                           case "forgot" :
                                     url = "https://portal.example/web/reset_password";
                                     break;
                           case "create" :
                                     url = "https://portal.example/web/signup";
                                     break;
                           default:
                                     finish();
                 }
                    // Runs on every resume, so the page reloads each time the screen comes back.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.loadUrl(url);

          }
}
