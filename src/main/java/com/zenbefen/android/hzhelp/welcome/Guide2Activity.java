/*
 * Shows a swipeable full-screen guide: onCreate inflates one image page per drawable in the chosen
 * array, hands the pages to ContentPagerAdapter and draws one dot per page, with the current
 * page's dot highlighted. The page-change listener keeps the dot row and isFinishGuide in step
 * with the pager. dispatchTouchEvent reads that flag, so a long leftward swipe on the last page
 * ends the guide. The back key, the skip button and that swipe all go through onSkipGuide to
 * goBack, which on a first launch clears Variable.IS_FIRST_OPEN and starts the main screen before
 * closing.
 */
package com.zenbefen.android.hzhelp.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.library.basehz.common.Variable;
import com.zenbefen.android.library.basehz.constant.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class Guide2Activity extends BaseActivity {

    LayoutInflater mInflater;
    private ViewPager mViewPager;
    private List<View> mViews = new ArrayList<View>();

    private Button mCloseBtn;
    private TextView mMarkTv;

    private Handler mHandler = new Handler();
    /**
     * True only while the last page is selected; onPageSelected sets it and dispatchTouchEvent
     * reads it on each ACTION_UP.
     */
    private boolean isFinishGuide = false;

    private int[] firstOpenGuide = new int[] { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
    private int[] laterGuide = new int[] { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
    /**
     * Points at one of the two arrays above, picked in onCreate from Variable.IS_FIRST_OPEN; the
     * page count, the dot count and the last-page check all derive from its length.
     */
    private int[] guide = null;

    private String mComeFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide2);
        mComeFrom = getIntent().getStringExtra("from");
        mCloseBtn = (Button) findViewById(R.id.guide_skip_guide_btn);
        mMarkTv = (TextView) findViewById(R.id.guide_mark);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (Variable.IS_FIRST_OPEN) {
            guide = firstOpenGuide;
        } else {
            guide = laterGuide;
        }
        // Each drawable gets its own inflated guide_img view with its bitmap decoded up front, so
        // every page exists before the adapter is attached.
        for (int id : guide) {
            View v = mInflater.inflate(R.layout.guide_img, null);
            ImageView img = (ImageView) v.findViewById(R.id.guide_pager_img);
            img.setImageBitmap(readBitMap(this, id));
            mViews.add(v);
        }
        mViewPager.setAdapter(new ContentPagerAdapter(mViews));
        setListener();
        // 标记
        StringBuilder sb = new StringBuilder();
        int iLength = guide.length;
        // These are the first dots, before any page change: with three pages the first dot is
        // #087593 and the other two are white, matching page 0, where the pager opens.
        for (int i = 0; i < iLength; i++) {
            sb.append("<font color='" + (i == 0 ? "#087593" : "#FFFFFF") + "'>\u25cf </font>");
        }
        mMarkTv.setText(Html.fromHtml(sb.toString()));
    }

    public static Bitmap readBitMap(Context context, int resId) {
        return com.zenbefen.android.library.basehz.util.Util.getBackgroundResouceBitMap(context, resId);
    }

    private void onSkipGuide() {
        goBack();
    }

    private void go2Main() {
        try {
            // The target is found by an action name built from the package name and main type, not
            // by class; if startActivity throws, the exception is dropped and goBack still closes
            // the guide.
            Intent intent = new Intent(Variable.PACKAGE_NAME + ".maintype." + Variable.MAIN_TYPE);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    public void goBack() {
        // Only a first launch opens the main screen, while a later visit just closes through
        // super.goBack; the flag is cleared first so that a second call does not start the main
        // screen again.
        if (Variable.IS_FIRST_OPEN) {
            Variable.IS_FIRST_OPEN = false;
            go2Main();
        }
        super.goBack();
    }

    @Override
    public void left2Right() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the guide through onSkipGuide and is then still passed to super.onKeyDown;
        // Home is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onSkipGuide();
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * X positions of the last ACTION_DOWN and ACTION_UP, kept across events so the up event can
     * measure how far the finger moved.
     */
    int downx = 0;
    int upX = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean flag = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downx = (int) event.getX();
            System.out.println("--<>downx2:" + downx);
            break;
        case MotionEvent.ACTION_UP:
            upX = (int) event.getX();
            System.out.println("--<>upX2:" + upX);
            break;
        }
        // 最后一页向左滑动超过200像素时结束引导
        if (isFinishGuide && event.getAction() == MotionEvent.ACTION_UP) {
            // Only leftward travel longer than Constants.LEFT_RIGHT_DISTANCE ends the guide, for
            // example down at 500 and up at 100, which is 400 pixels leftward. That up event is
            // then not dispatched and false is returned, while shorter or rightward swipes reach
            // the pager normally.
            if (downx > upX) {
                if (downx - upX > Constants.LEFT_RIGHT_DISTANCE) {
                    onSkipGuide();
                } else {
                    flag = super.dispatchTouchEvent(event);
                }
            } else {
                flag = super.dispatchTouchEvent(event);
            }
        } else {
            flag = super.dispatchTouchEvent(event);
        }
        return flag;
    }

    protected void setListener() {
        // 页卡切换
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // With three pages, position 2 sets the flag and positions 0 and 1 clear it, so
                // swiping back from the last page turns off swipe-to-finish.
                if (position == (guide.length - 1)) {
                    isFinishGuide = true;
                } else {
                    isFinishGuide = false;
                }
                StringBuilder sb = new StringBuilder();
                int iLength = guide.length;
                for (int i = 0; i < iLength; i++) {
                    // Rebuilds the whole dot row each time: position 1 of three gives white,
                    // #087593, white.
                    sb.append("<font color='" + (position == i ? "#087593" : "#FFFFFF") + "'>\u25cf </font>");
                }
                mMarkTv.setText(Html.fromHtml(sb.toString()));
            }
        });
        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false leaves the event to the pager's own scrolling.
                return false;
            }
        });

        mCloseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSkipGuide();
            }
        });

    }

    // 适配器
    class ContentPagerAdapter extends PagerAdapter {
        private List<View> listViews; // content pages

        public ContentPagerAdapter(List<View> listViews) {
            // Keeps the list passed in rather than a copy, so getCount follows mViews.
            this.listViews = listViews;
        }

        @Override
        public int getCount() {
            return listViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so comparing identity is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes by position while the position is inside the list; otherwise it falls back
            // to the key object the pager passes in.
            if (position < listViews.size()) {
                container.removeView(listViews.get(position));
            } else {
                container.removeView((View) object);
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = listViews.get(position);
            // A page view that already has a parent is not added again, since addView rejects a
            // view with a parent; it is still returned as the key.
            if (null != v.getParent()) {
                Log.d("debug", "v.getParent():" + v.getParent().getClass().getSimpleName());
            } else {
                container.addView(v, 0);
            }
            return listViews.get(position);
        }

    }

}
