/*
 * Shows an about-us screen: the header back button calls goBack and the HTML passed in the "data"
 * intent extra is rendered into a TextView. initViews has to run before the text is set, because
 * it is what assigns contentTv.
 */
package com.zenbefen.android.hzhelp.setting;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;

public class AboutUsActivity extends BaseActivity {
    
    private TextView contentTv;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        
        initViews();
        String data = getIntent().getStringExtra("data");
        // Eight non-breaking spaces indent the first line, since plain leading spaces collapse in
        // HTML; with no "data" extra, string concatenation turns null into the literal text
        // "null".
        data = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + data;
        contentTv.setText(Html.fromHtml(data));
    }

    private void initViews() {
        TextView leftTv = (TextView) findViewById(R.id.header_first_left);
        leftTv.setBackgroundResource(R.drawable.back_btn_bg_selector);
        TextView centerTv = (TextView)findViewById(R.id.header_first_center);
        contentTv = (TextView)findViewById(R.id.text);
        centerTv.setText(R.string.about_us);
        leftTv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goBack();
                
            }
        });
    }
    
}
