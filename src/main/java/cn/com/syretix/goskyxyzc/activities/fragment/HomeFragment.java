/*
 * Home tab with two entry points: the device image button opens PreviewActivity, and the text link
 * opens WhurlActivity with type "1". Both views are found through the host activity in
 * onActivityCreated, after the inflated home layout has joined its view tree.
 */
package cn.com.syretix.goskyxyzc.activities.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.com.syretix.goskyxyzc.R;
import cn.com.syretix.goskyxyzc.activities.PreviewActivity;
import cn.com.syretix.goskyxyzc.activities.WhurlActivity;

public class HomeFragment extends Fragment {
    private ImageView ljdevicebtu;
    private TextView ljdevicelj;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //加载fragment布局
        return inflater.inflate(R.layout.home,null);
    }

    /**
     * Looks up views through getActivity() rather than the fragment's own root view. This works
     * because the activity's view tree already holds the fragment layout when this callback runs.
     */
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        this.ljdevicebtu=this.getActivity().findViewById(R.id.ljdevicebtu);
        this.ljdevicelj=getActivity().findViewById(R.id.ljdevicelj);
        this.ljdevicebtu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Intent","PreviewActivity");
                Intent intent= new Intent(getActivity(), PreviewActivity.class);
                startActivity(intent);
            }
        });
        this.ljdevicelj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Intent","ljdevicelj");
                Intent intent = new Intent(getActivity(), WhurlActivity.class);
                // Type "1" selects this page in WhurlActivity; the login screen uses "2" for the
                // terms and "3" for the privacy policy.
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
    }



}
