/*
 * A test screen shown after login. It displays the user id passed in the intent and offers logout
 * and a fixed test payment through GarmeVikPlatform. The payment result comes back as a toast.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class GarmeVikSecondActivity extends Activity {
    String userid;
    private TextView tvContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikResourcesManager.getLayoutId(this, "garmevik_activity_second"));
        // This is null when the starting intent has no "userId" extra; null is then shown on
        // screen and sent as user_id.
        userid = getIntent().getStringExtra("userId");

        tvContent = (TextView) GarmeVikResourcesManager.getViewTypeId(this, "textView3");
        tvContent.setText("用户id ="+userid);
    }

    public void doLogout(View view){
        // Logout goes to the platform first, and only then does this screen close.
        GarmeVikPlatform.getInstance().doLogout();
        finish();
    }

    public void doPay(View view){
        HuChipayInfo payInfo = new HuChipayInfo();
        payInfo.user_id = userid;
        payInfo.goods_id = "1";
        payInfo.goods_name = "test";
        payInfo.amount = (float) 0.01 ;
        // The trade number is the current time in milliseconds as decimal text, so each call gives
        // a number based on the clock.
        payInfo.game_trade_no = getPayOrderNum();
        Log.d("HUCHIHUCHI","payInfo.game_trade_no ="+payInfo.game_trade_no);
        payInfo.server_id = "12";
        payInfo.server_name = "一区";
        payInfo.role_id = "11";
        payInfo.role_name = "测试角色";
        payInfo.role_level = 99;

        GarmeVikPlatform.getInstance().doPay(payInfo, new GarmeVikPayCallback() {
            @Override
            public void callback(int code, String s) {
                // The code and message are shown exactly as the platform passes them to the
                // callback.
                Toast.makeText(GarmeVikSecondActivity.this, "支付结果code="+code+"; msg="+s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String getPayOrderNum(){
        return String.valueOf(new Date().getTime());
    }
}
