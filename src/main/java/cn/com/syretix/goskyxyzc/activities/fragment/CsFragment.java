/*
 * Customer-service tab: inflates the cs layout and, when its button is tapped, opens a WeChat
 * customer-service chat by sending a WXOpenCustomerServiceChat request that carries a corp id and
 * a service URL. The button is looked up through the host activity in onActivityCreated, once the
 * fragment layout is part of the activity's views.
 */
package cn.com.syretix.goskyxyzc.activities.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.com.syretix.goskyxyzc.R;

import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class CsFragment extends Fragment {
    private ImageView cs_btu;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //加载fragment布局
        return inflater.inflate(R.layout.cs,null);
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Searches the activity's whole view tree, which includes this fragment's inflated layout
        // by this point in the lifecycle.
        this.cs_btu=this.getActivity().findViewById(R.id.cs_btu);
        this.cs_btu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Intent","csActivity");
                String APP_ID="YOUR_WX_APP_ID";
                // A fresh IWXAPI is made on each tap. The supported SDK level is only written to
                // the log before the request is sent.
                IWXAPI api= WXAPIFactory.createWXAPI(getActivity(),APP_ID);
                Log.e("Intent",api.getWXAppSupportAPI()+"-------");
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = "YOUR_CORP_ID";
                req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";

                api.sendReq(req);
            }
        });
    }



}
