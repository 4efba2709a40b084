/*
 * Builds the rows of a drop-down list of saved accounts from the AccountInfo entries given to
 * setData. Each row shows the account name and, when present, a formatted last-login time. Taps go
 * to a DropdownListCallback: tapping the row reports the account and password, and tapping its
 * close icon reports the account and row position for deletion. setData and setCallback must both
 * be called before the list is shown and tapped.
 */
package garmevik.jedigames.platform;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 *
 * 类说明 下拉列表的适配器
 */
class DropdownAdapter extends BaseAdapter {

    private Context context;
    private DropdownListCallback callback;
    private List<AccountInfo> list;
    private ImageView close;
    private TextView content, loginTimeTV;
    private LayoutInflater layoutInflater;

    public DropdownAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AccountInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Reads the list given by setData, so setData must run before the adapter is attached to a
        // list view.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        layoutInflater = LayoutInflater.from(context);
        // Each row is inflated fresh and the recycled view is ignored. Resource ids resolve
        // through GarmeVikActivityLogin.sInstance, so that must be set while rows are built.
        View rowView = layoutInflater.inflate(GarmeVikRESFinder.getId(GarmeVikActivityLogin.sInstance,"layout","garmevik_list_row"), null);
        close = rowView.findViewById(GarmeVikRESFinder.getId(GarmeVikActivityLogin.sInstance,"id","garmevik_close_row"));
        // The listeners below read these final locals and the position i, not the shared view
        // fields, so each row reports its own entry even after later getView calls overwrite those
        // fields.
        final String editContent = list.get(i).getAccount();
        content = rowView.findViewById(GarmeVikRESFinder.getId(GarmeVikActivityLogin.sInstance,"id","garmevik_text_account"));
        loginTimeTV = rowView.findViewById(GarmeVikRESFinder.getId(GarmeVikActivityLogin.sInstance,"id","garmevik_tv_show_login_time"));
        RelativeLayout relativeLayout = rowView.findViewById(GarmeVikRESFinder.getId(GarmeVikActivityLogin.sInstance,"id","garmevik_rl_acc"));
        final String editPwd = list.get(i).getPwd();
        String lastLoginTime = list.get(i).getLastLoginTime();
        content.setText(editContent);
        // When the time string is empty or null, the label keeps whatever text the row layout
        // gives it.
        if(!TextUtils.isEmpty(lastLoginTime)){
            loginTimeTV.setText("上次登陆时间："+ GarmeVikFormatCurrentData.getTimeRange(lastLoginTime));
        }
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback must be set before a row is tapped, since it is read here at click
                // time.
                callback.chooseCallback(editContent,editPwd);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    callback.deleteCallback(editContent, i);
                } catch (Exception e) {
                }
            }
        });
        return rowView;
    }

    public void setCallback(DropdownListCallback callback) {
        this.callback = callback;
    }
}
