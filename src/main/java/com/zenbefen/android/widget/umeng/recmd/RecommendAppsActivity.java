/*
 * Shows a list of recommended apps where each row either opens an app that is already installed or
 * shows the app's page. onCreate passes the intent's "data" string to getAppTask. On a background
 * thread the task falls back to the "android_apps" online parameter when that string is empty,
 * builds AppsBean items, and sets Mark1 to "1" when the item's package_name is an installed
 * non-system package, else "0". Mark2 keeps the package name for launching. onPostExecute sets a
 * new RecommendAppAdapter, which binds each row and picks the click action from Mark1.
 */
package com.zenbefen.android.widget.umeng.recmd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.widget.umeng.R;
import com.zenbefen.android.widget.umeng.recmd.bean.AppsBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAppsActivity extends Activity {

    /**
     * Image loader singleton taken in onCreate before the task starts; bindView uses it to load
     * each row's icon from its URL.
     */
    public com.nostra13.universalimageloader.core.ImageLoader loader;
    private ListView mListView;
    private View mBackBtn;
    private RecommendAppAdapter mAdapter;
    /**
     * Set before the task executes, so it is ready when the adapter inflates rows.
     */
    private LayoutInflater mInfalter;
    /**
     * Built on the main thread with the activity, so runnables posted from doInBackground run on
     * the main thread, which Toast needs.
     */
    private Handler mHandler = new Handler();
    /**
     * Kept so onDestroy can reach the task's progress dialog.
     */
    private getAppTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_apps);

        initViews();
        initHeaderViews();
        mInfalter = LayoutInflater.from(this);
        // May be null or empty when the extra is absent; the task then reads the online parameter
        // instead.
        String data = getIntent().getStringExtra("data");
        loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        task = new getAppTask();
        task.execute(data);
    }

    public void initHeaderViews(){
        mBackBtn = findViewById(R.id.recmd_apps_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    public void initViews(){
        mListView = (ListView)findViewById(R.id.listview);
    }


    /**
     * 获取安装包的包名
     */
    public List<String> getInstalledPackages(){
        List<String> list = new ArrayList<String>();
        // Flags 0 returns basic info for every installed package; the loop keeps only those whose
        // application flags lack FLAG_SYSTEM, so a package with that bit set gives a nonzero mask
        // and is skipped.
        List<PackageInfo> packges = getPackageManager().getInstalledPackages(0);
        for(int i=0;i<packges.size();i++) {
            PackageInfo packageInfo = packges.get(i);
            //只显示非系统应用
            if ( (packageInfo.applicationInfo.flags &ApplicationInfo.FLAG_SYSTEM)
                    ==0){
                list.add(packageInfo.packageName);
            }
        }
        return list;

    }


    /**
     * Returns the empty string instead of null when job is null, the key is missing or getString
     * throws, so beans built from it get "" for absent fields.
     */
    private String parseJsonData(JSONObject job, String key){

        String result = "";

        if(job != null && job.has(key)){
            try {
                result = job.getString(key);
            }catch (JSONException e){

            }
        }
        return result;
    }

    private class getAppTask extends AsyncTask<String, Void,List<AppsBean>>{

        /**
         * Created in onPreExecute on the main thread; onDestroy also reads it.
         */
        ProgressDialog dialog;

        @Override
        protected List<AppsBean> doInBackground(String... params) {

            // Read first so each item can be matched by exact package name in the loop below.
            List<String> packagesList = getInstalledPackages();
            List<AppsBean> list = new ArrayList<AppsBean>();
            String recommends = params[0];

            // The online parameter is consulted only when the intent supplied nothing; a non-empty
            // extra always wins.
            if(TextUtils.isEmpty(recommends)){
                // 先从umeng获取在线参数
                String data = MobclickAgent.getConfigParams(RecommendAppsActivity.this, "android_apps");
                if(!TextUtils.isEmpty(data)){
                    try {
                        JSONObject job = new JSONObject(data);
                        // The parameter must be a JSON object with an "apps" key and an "open"
                        // value of exactly "1"; otherwise, or on any parse error, recommends stays
                        // empty and the toast branch runs.
                        if(job.has("apps") && job.has("open") && "1".equals(job.getString("open"))){
                            recommends = job.getString("apps");
                        }
                    }catch (Exception e){

                    }
                }
            }

            // The catch sits outside the loop, so a bad element ends parsing but keeps the beans
            // already added.
            if(!TextUtils.isEmpty(recommends)){
                try {
                    JSONArray array = new JSONArray(recommends);
                    int l  = array.length();
                    for (int i=0; i<l; i++){
                        JSONObject job = array.getJSONObject(i);
                        AppsBean bean = new AppsBean();
                        bean.setId(parseJsonData(job,"id"));
                        bean.setDesc(parseJsonData(job,"desc"));
                        bean.setIcon(parseJsonData(job,"icon"));
                        bean.setIcon_2(parseJsonData(job,"icon_2x"));
                        bean.setName(parseJsonData(job,"name"));
                        bean.setSchemes(parseJsonData(job,"schemes"));
                        bean.setUrl(parseJsonData(job,"url"));
                        String packagename = parseJsonData(job, "package_name");
                        bean.setMark2(packagename);
                        // Example: package_name "com.example.app" in packagesList gives "1"; an
                        // empty or uninstalled name gives "0".
                        String status = "0";
                        if (!TextUtils.isEmpty(packagename)){
                            if (packagesList.contains(packagename)){
                                status = "1";
                            }
                        }
                        bean.setMark1(status);
                        list.add(bean);
                    }
                }catch (Exception e){

                }
            }else {
                // The empty list is still returned, so onPostExecute installs an adapter with no
                // rows after the toast.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RecommendAppsActivity.this, "暂没有可推荐应用",Toast.LENGTH_LONG).show();
                    }
                });
            }

            return  list;
        }

        @Override
        protected void onPostExecute(List<AppsBean> list) {
            super.onPostExecute(list);

            if(dialog != null)
                dialog.dismiss();

            // A fresh adapter per result; getCount also treats a null list as zero rows.
            mAdapter = new RecommendAppAdapter(list);
            mListView.setAdapter(mAdapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created before the task runs and dismissed in onPostExecute, or in
            // onDestroy if the activity goes first.
            dialog = ProgressDialog.show(RecommendAppsActivity.this, null, "等待...");
        }
    }


    class RecommendAppAdapter extends BaseAdapter{

        private List<AppsBean> list;
        public RecommendAppAdapter(List<AppsBean> list){
            this.list  = list;
        }

        @Override
        public int getCount() {
            return (list == null)?0:list.size();
        }

        @Override
        public Object getItem(int i) {
            return  list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            final View view;
            final AppsBean bean;
            // A recycled view already carries the ViewHolder tag from its first inflation, which
            // bindView reads in both cases.
            if (v == null){
                ViewHolder holder = new ViewHolder();
                view = mInfalter.inflate(R.layout.recommend_app_list_item, null);

                holder.name = (TextView) view.findViewById(R.id.name);
                holder.desc = (TextView) view.findViewById(R.id.desc);
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.dOrO = (ImageView) view.findViewById(R.id.doo);
                view.setTag(holder);

            }else {
                view = v;
            }

            bindView(view, i);
            // Final so the click listener captures this row's bean; the listener is set again on
            // every bind, so a recycled row never keeps an earlier bean.
            bean = (AppsBean) getItem(i);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String status = bean.getMark1();
                        // For "0", first tries this app's own action "<packageName>.webview" with
                        // url and title extras; if no activity matches, startActivity throws and
                        // the catch opens the url with ACTION_VIEW instead.
                        if (status.equals("0")) {
                            try {
                                Intent it = new Intent(getPackageName()+".webview");
                                it.putExtra("url", bean.getUrl());
                                it.putExtra("title", bean.getName());
                                startActivity(it);
                            } catch (Exception e) {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse(bean.getUrl()));
                                intent.setAction(Intent.ACTION_VIEW);
                                startActivity(intent);

                            }
                        } else if (status.equals("1")) {

                            // Mark2 holds the package name; the launch intent is null when that
                            // package has no launcher activity, and then the click does nothing.
                            Intent intent = getPackageManager().getLaunchIntentForPackage(bean.getMark2());
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    }catch (Exception e){

                    }
                }
            });
            return  view;
        }

        private void bindView(View v, int pos){
            ViewHolder holder = (ViewHolder)v.getTag();
            AppsBean bean = (AppsBean) getItem(pos);

            holder.name.setText(bean.getName());
            holder.desc.setText(bean.getDesc());
            holder.dOrO.setImageResource(R.drawable.app_download);

            // Loads the plain "icon" URL; the icon_2x value stored on the bean is not used here.
            loader.displayImage(bean.getIcon(), holder.icon);

            // Mirrors the click branches: "1" shows the open image, any other value the download
            // image.
            if(bean.getMark1().equals("1")){
                holder.dOrO.setImageResource(R.drawable.app_open);
            }else {
                holder.dOrO.setImageResource(R.drawable.app_download);
            }


        }
    }

    class ViewHolder{
        TextView name;
        TextView desc;
        ImageView dOrO;
        ImageView icon;
    }

    @Override
    protected void onDestroy() {
        // The loading dialog would leak with this window while the list is still loading.
        if (task.dialog != null) {
            task.dialog.dismiss();
        }
        super.onDestroy();
    }

    public void goBack(){
        this.finish();
        // Replaces the default closing transition with the slide animations; it is called right
        // after finish.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key finishes through goBack on its down event; every key returns false, so none
        // is reported as handled.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            goBack();
        }

        return  false;
    }
}
