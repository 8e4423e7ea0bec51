/*
 * Plain View that keeps the context it was built with; each getView call returns a new
 * LinearLayout created from that stored context.
 */
package com.tencent.IM.rnView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalbetor.doctor.R;

public class TestView extends View{

    /**
     * Stored so getView can build its layouts outside the constructor.
     */
    private Context mContext;

    public TestView(Context context) {
        super(context);
        mContext = context;
    }

    public View getView(){

        LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout rnBar = new LinearLayout(mContext);
        View v = LinearLayout.inflate(mContext, R.layout.item_group, null);

        return rnBar;
    }
}
