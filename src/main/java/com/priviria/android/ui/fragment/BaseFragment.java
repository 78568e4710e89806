/*
 * Base class for the app's fragments. On creation it keeps the hosting MainActivity and the
 * GlobalApp application object, and once the activity exists it keeps the fragment's root view.
 * getRefData loads one of two reference lists, from the application-wide cache or over HTTP. On
 * every path it hands the result to returnRefData, which subclasses override, with null meaning
 * failure. The other public methods are empty hooks that subclasses override, and mNO is a number
 * that subclasses set and getNO returns.
 */
package com.priviria.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.priviria.android.bean.DisplayBean;
import com.priviria.android.global.CertChecking;
import com.priviria.android.global.Constant;
import com.priviria.android.global.GlobalApp;
import com.priviria.android.ui.activity.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {
 /**
  * Codes that subclasses store to record which kind of list load is under way; ACTION_NULL means
  * none is pending.
  */
 public static final int ACTION_NULL =0;
 public static final int ACTION_INITLOAD =1;
 public static final int ACTION_REFRESH =2;
 public static final int ACTION_ADDMORE =3;
 public static final int ACTION_REINITLOAD =4; 

 /**
  * Filled in onCreate by casting getActivity(), so a host that is not a MainActivity throws
  * ClassCastException there.
  */
 protected MainActivity mMainActivity;

 protected View mContainerView;

 /**
  * Set by subclasses, for example to 1 in CgwFragment.onCreateView, and read back through getNO.
  */
 protected int mNO;
 GlobalApp mGblApp;
 
 /**
  * The index into this array is the ref argument of getRefData and also the key under which the
  * parsed list is cached in mGblApp.mRefHashMap.
  */
 protected String []mRefUrlArray={"https://www.hiringboard.example/api/refs/industries","https://www.hiringboard.example/api/refs/jobnatures"};

 protected int mDownloadFailCount=0;

 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  // onCreate runs before onActivityCreated, so both fields are ready by the time subclasses build
  // their views.
  mMainActivity = (MainActivity) getActivity();
  mGblApp=(GlobalApp) mMainActivity.getApplication();
 }

 @Override
 public void onActivityCreated(Bundle savedInstanceState) {
  super.onActivityCreated(savedInstanceState);

  mContainerView = getView();
  mGblApp=mMainActivity.mGblApp;
 }

 @Override
 public void onResume() {
  super.onResume();
 }

 // Called when the hidden state (as controlled by the hide() and show()
 // methods) of the fragment
 // has changed.
 @Override
 public void onHiddenChanged(boolean hidden) {
  super.onHiddenChanged(hidden);
 }


 public int getNO() {
  return mNO;
 }

 public void getRefData(final int ref) {
  // A ref other than 0 or 1 throws ArrayIndexOutOfBoundsException here, before any callback runs.
  final String url=mRefUrlArray[ref];

  new CertChecking().execute(new String[]{url});
  // Use the cached list when this reference data was already downloaded
  ArrayList<DisplayBean> mArrayList = mGblApp.mRefHashMap.get(ref);
  if (mArrayList!=null)
  {
   returnRefData(ref ,mArrayList);
   return ;
  }
  Log.d("appdebug", "url test="+url);
     AsyncHttpClient client = new AsyncHttpClient();
     client.setTimeout(Constant.TIME_OUT);
     // The request is asynchronous, so getRefData returns before any data arrives and callers must
     // wait for returnRefData.
     client.get(url, new AsyncHttpResponseHandler() {
   
   
   @Override
    public void onFailure( Throwable error,  String content) {
     Log.d("appdebug", "download fail ref="+content);
      returnRefData(ref,null);

    }

    @Override
    public void onSuccess( String content) {
     ArrayList<DisplayBean> tempList=new ArrayList<DisplayBean>();
     try {
      JSONObject jsonObject = new JSONObject(content);


      int status = jsonObject.getInt("Status");
      // A nonzero Status counts as failure; nothing is cached, so the next call for this ref goes
      // back to the network.
      if (status != 0) {
       returnRefData(ref,null);
          return;
      }
      JSONArray ja_items = jsonObject.getJSONArray("Body");
      for (int i = 0; i < ja_items.length(); i++) {
       // Each element is cast to JSONObject, and getString throws JSONException when Name or Id is
       // missing; the catch below handles that.
       JSONObject jo_item = (JSONObject) ja_items.opt(i);
       DisplayBean mItem = new DisplayBean();
       mItem.setName(jo_item.getString("Name"));
       mItem.setRef(jo_item.getString("Id"));
       tempList.add(mItem);

      }

     } catch (JSONException e) {
      Log.d("apptrace", "jsonexception="+e);
      e.printStackTrace();
      // a reply that can't be read fails like a refused one, and nothing is cached
      returnRefData(ref,null);
      return;
     }
    
     // The list is cached only after every item has parsed. An empty Body stores an empty,
     // non-null list, which later calls return without a download.
     mGblApp.mRefHashMap.put(Integer.valueOf(ref), tempList);
     returnRefData(ref,tempList);      
    }

    @Override
    public void onFinish() {
    }
});
 }
 /**
  * Hook for subclasses. A null list means the download or parse failed; otherwise it is the same
  * list object held in the cache.
  */
 protected void returnRefData(final int ref,ArrayList<DisplayBean> mArrayList)
 {
  
 }

 public void userLogined() {

 }
 
	/**
	 * Alias so subclasses can compare result codes without importing Activity.
	 */
	public static final int RESULT_OK = Activity.RESULT_OK;
 public void selectSearchItemResult(boolean isAdd ,int ref,int pos,HashMap<Integer, String>data)
 {
   
 }
public void SaveJob(ImageView mSavedImageView,int mSavedJobPos, int section,
		int row, String mSavedJobRef) {
	
}

public void afterSavedJob(String mSavedJobRef) {
	
}

}
