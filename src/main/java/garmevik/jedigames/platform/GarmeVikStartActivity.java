/*
 * Launcher screen that initializes the GarmeVikPlatform singleton, inflates its layout by resource
 * name and wires two buttons to platform login and logout. A successful login opens
 * GarmeVikSecondActivity and passes the user id as the "userId" extra. Resume, pause, destroy and
 * activity results are forwarded to the same singleton, so init has to run in onCreate before any
 * of them. Guest login and identity verification are public methods that take a View.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikStartActivity extends Activity {

     /**
      * Static, so the user id from the latest login callback is shared by every instance of this
      * activity for the life of the process.
      */
     private static String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The literal always parses, and setDebug(true) sits after the parse and getString inside
        // the try, so it runs only when both succeed.
        try {
            String jsonString="{\"a\":100,\"b\":\"100\"}";
            JSONObject jsonObject=new JSONObject(jsonString);
            String str=jsonObject.getString("a");

            GarmeVikPlatform.setDebug(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The platform is initialized before any click listener is attached, so doLogin and
        // doLogout always reach an initialized instance.
        GarmeVikPlatform.getInstance().init(this);
        setContentView(GarmeVikResourcesManager.getLayoutId(this,"garmevik_activity_start"));
        // Views are found by id name through GarmeVikResourcesManager, and the casts assume both
        // names resolve to Buttons in the layout inflated above.
        Button btn = (Button) GarmeVikResourcesManager.getViewTypeId(this,"btnStart");
        Button btnLogout = (Button) GarmeVikResourcesManager.getViewTypeId(this,"btnLogout");
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GarmeVikPlatform.getInstance().doLogout();
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doLogin();
            }
        });
        // When launched into an existing task rather than as its root, the activity closes itself,
        // after init and layout setup have already run.
        if (!this.isTaskRoot()) {
            finish();
            return;

        }
    }

    public void doLogin() {
        // When the platform finishes login, the callback stores the user id, logs every returned
        // field, shows a toast and starts the second screen.
        GarmeVikPlatform.getInstance().doLogin(new GarmeVikCallback() {
            @Override
            public void callback(int code, String userId, String token, String nickname, String headurl, String time, String sign, String __skey
                    ,int isReg) {
                userid = userId;
                //登录回调，根据cp需要返回给cp注册登录结果
                GarmeVikPlatformLogger.doLogger("cp_get_data:code =" + code
                        + ";token="
                        + token+";userId="+userId+";nickname="+nickname+";headurl="+headurl+";time="+time+";sign="+sign + ";isReg=" + isReg);
                GarmeVikPlatformHelper.showToast(GarmeVikStartActivity.this,"登录成功，点击进入游戏!");

                startActivity(new Intent(GarmeVikStartActivity.this, GarmeVikSecondActivity.class).putExtra("userId",userId));
            }
        });
    }

    /**
     * Same login flow for guest accounts, but the result is only logged: no screen opens and
     * userid stays unchanged. The View argument is ignored.
     */
    public void doGuestLogin(View view) {
        GarmeVikPlatform.getInstance().doGuestLogin(new GarmeVikCallback() {
            @Override
            public void callback(int code, String userId, String token, String nickname, String headurl, String time, String sign, String __skey
                    ,int isReg) {
                //登录回调，根据cp需要返回给cp注册登录结果
                GarmeVikPlatformLogger.doLogger("cp_get_data:code =" + code
                        + ";token="
                        + token+";userId="+userId+";nickname="+nickname+";headurl="+headurl+";time="+time+";sign="+sign + ";isReg=" + isReg);

            }
        });
    }

    /**
     * Starts platform identity verification from this activity, and only writes the result code
     * and message to the debug log.
     */
    public void doVerify(View view) {
        GarmeVikPlatform.getInstance().verify(GarmeVikStartActivity.this,  new GarmeVikCerficationCallback() {
            @Override
            public void resutl(String code, String message) {
                Log.d("garmevik","cp cerficationCallback ={" + code + "}{"+message+"}");
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("XCC", "onStop");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("XCC", "onStart");
    }

    /**
     * Each lifecycle hook calls super first and then passes the same event to the platform
     * singleton.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("XCC", "onResume");
        GarmeVikPlatform.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("XCC", "onPause");
        GarmeVikPlatform.getInstance().onPause();
    }

    /**
     * Builds the order number from the current time in milliseconds as a decimal string, so two
     * calls in the same millisecond return equal values.
     */
    private String getPayOrderNum() {
        // 游戏方订单号以及订单号相关信息的获取
        long date = new Date().getTime();
        return String.valueOf(date);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("XCC", "onDestroy");
        GarmeVikPlatform.getInstance().onDestory();

    }

    /**
     * Every result is passed on unchanged to the platform, whatever its request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GarmeVikPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
