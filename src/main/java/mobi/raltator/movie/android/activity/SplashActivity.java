/*
 * Shows the splash layout, then after a 2000 ms delay opens MovieHomeFragActivity and finishes
 * itself, so back does not return to the splash.
 */
package mobi.raltator.movie.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import mobi.raltator.movie.android.BaseActivity;
import mobi.raltator.movie.android.BaseAppContext;
import mobi.raltator.movie.android.HdMovieAppContext;
import mobi.raltator.movie.android.R;

public class SplashActivity extends BaseActivity {

    BaseAppContext appSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        appSettings = HdMovieAppContext.getInstance(this);

        // 延迟两秒后进入首页
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Both values of the guide flag, read from HdMovieAppContext, start the same home
                // activity.
                if(!appSettings.getAppGuide()){
                    Intent intent = new Intent(SplashActivity.this, MovieHomeFragActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(SplashActivity.this, MovieHomeFragActivity.class);
                    startActivity(intent);
                }
                SplashActivity.this.finish();
            }
        }, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
