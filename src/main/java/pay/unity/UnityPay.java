/*
 * Static bridge that starts payments on the UI thread of a stored game activity and sends every
 * outcome to one shared PaymentCallback. onCreate must run first: its posted runnable stores the
 * activity, takes the callback from PaymentManager and initialises the manager. Each charge call
 * then checks the network: if offline, it shows a toast and reports code 2 with the point and
 * PayStr; otherwise it calls PaymentManager.charge. The doCharge variants pass false to charge and
 * offerCharge passes true. doChargeForString turns a product id into an item index before
 * charging.
 */
package pay.unity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import pay.sdk.core.PaymentCallback;
import pay.sdk.core.config.PayInfo;
import pay.sdk.core.manager.PaymentManager;
import pay.sdk.core.util.NetworkUtils;

public class UnityPay {
	public static String cur_pay_version = "2.0.6";
	/**
	 * Set only inside the runnable posted by onCreate, so it stays null until the UI thread has
	 * run that runnable.
	 */
	private static Activity mGameActivity = null;
	/**
	 * Taken from PaymentManager only while it is still null, so later onCreate calls keep the
	 * first callback and skip init.
	 */
	private static PaymentCallback mResultCb;

    /**
     * Overwritten by each keyed charge call and sent back as the second element of the code-2
     * result array.
     */
    public static String PayStr = "";
    
    public static String Paystr = null;
    public static Activity act = null;

    private UnityPay() {
    }

  //开放接口
    public static void onCreate(final Activity activity){
    	{
    		Log.d("PaymentGpPay", "初始化init");
    		// Assignment and init run later on the UI thread, not before onCreate returns.
    		activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					 mGameActivity = activity;
					    if(null == mResultCb){
					        mResultCb = PaymentManager.getInstance().callback;
					        PaymentManager.getInstance().init(activity);
					    }
				}
			});   	
    	}
    }
    
    /**
     * Same one-time capture as the single-argument overload, but it tests the callback through
     * getPaymentCb.
     */
    public static void onCreate(final Activity activity, String pName){
    	{
    		Log.d("PaymentGpPay", "初始化init");
    		activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					 mGameActivity = activity;
					    if(null == getPaymentCb()){   		
					        mResultCb = PaymentManager.getInstance().callback;
					        PaymentManager.getInstance().init(activity);
					    }
				}
			});   	
    	}
    }
    
    
    /**
     * point goes straight to PaymentManager.charge; doChargeForString passes a PayInfo item index
     * here.
     */
    public static void doCharge(final int point){
		Log.d("PaymentGpPay","费用" + point);

	    // If no activity is stored yet, the call does nothing and no callback fires.
	    if(null != mGameActivity){
			 mGameActivity.runOnUiThread(new Runnable() {
                
	                @Override
	                public void run() {
	        			// Offline: the charge is not started and the callback gets code 2 with
	        			// point as a string and the current PayStr.
	        			if (!NetworkUtils.isNetworkAvailable(mGameActivity)) {
	        				Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
	        		    	Log.e("PaymentGpPay", "doCharge:" + NetworkUtils.isNetworkAvailable(mGameActivity));
	        		    	mResultCb.onPaymentResult(2, new String[]{String.valueOf(point), PayStr});
	        			}else {
	        				PaymentManager.getInstance().charge(mGameActivity, mResultCb, point, false);
	        			}
	        				
	                }
	            });
	  
	    }
	}
	public static void doCharge(final int point , String key){
		Log.d("PaymentGpPay","费用" + point+key);
		// Stored before delegating, so a network failure report carries this key.
		PayStr = key;
		doCharge(point);
	}
	
	// Charges the configured item whose product id matches the given one
	public static void doChargeForString(final String productId){
		Log.d("PaymentGpPay","费用" + productId);
		PayInfo payInfo = PayInfo.getInstance(mGameActivity);
		// Linear search where the first match wins; an id that matches nothing starts no charge
		// and fires no callback. For example, with item ids a, b, c and productId " b ", the trim
		// gives b and doCharge(1) runs.
		for (int i = 0; i < payInfo.getItems().size(); i ++ ) {
			String  real_product_id = payInfo.getItems().get(i).productId;
			if (productId.trim().equals(real_product_id)) {
				doCharge(i);
				break;
			}
		}
	}
	
	/**
	 * Same flow as doCharge but passes true to charge; mGameActivity is used without a check, so
	 * onCreate's runnable must have run.
	 */
	public static void offerCharge(final int point ,String s) {
		PayStr = s;
		mGameActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if( !NetworkUtils.isNetworkAvailable(mGameActivity)) {
    				Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
    		    	Log.e("PaymentGpPay", "doCharge:" + NetworkUtils.isNetworkAvailable(mGameActivity));
    		    	mResultCb.onPaymentResult(2, new String[]{String.valueOf(point), PayStr});
    			}else {
    				PaymentManager.getInstance().charge(mGameActivity, mResultCb, point, true);
    			}
				
			}
		});
	}
	
	
	 public static PaymentCallback getPaymentCb(){
	 	return mResultCb;
	 }

	 public static void setHandleName(final String name){
			
			// Null or empty names throw NullPointerException before the static
			// PaymentManager.handleName is written.
			if(null == name || name.equals("")){
				throw new NullPointerException("handle name is null");
			}
			PaymentManager.handleName = name;
	}
	  
	  private UnityPay(Context context){
		  
	  }

	/**
	 * Same steps as doCharge(point, key), written out inline.
	 */
	public static void doCharge(final int point, String key, int extra){
		Log.d("PaymentGpPay","费用" + point);
		PayStr = key;

	    if(null != mGameActivity){
			 mGameActivity.runOnUiThread(new Runnable() {
                
	                @Override
	                public void run() {
	        			if (!NetworkUtils.isNetworkAvailable(mGameActivity)) {
	        				Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
	        		    	Log.e("PaymentGpPay", "doCharge:" + NetworkUtils.isNetworkAvailable(mGameActivity));
	        		    	mResultCb.onPaymentResult(2, new String[]{String.valueOf(point), PayStr});
	        			}else {
	        				PaymentManager.getInstance().charge(mGameActivity, mResultCb, point, false);
	        			}
	        				
	                }
	            });
	  
	    }
	}

	public static void offerCharge(final int point ,String s, int extra) {
		PayStr = s;
		mGameActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if( !NetworkUtils.isNetworkAvailable(mGameActivity)) {
    				Toast.makeText(mGameActivity, "请检查网络后重试！", Toast.LENGTH_SHORT).show();
    		    	Log.e("PaymentGpPay", "doCharge:" + NetworkUtils.isNetworkAvailable(mGameActivity));
    		    	mResultCb.onPaymentResult(2, new String[]{String.valueOf(point), PayStr});
    			}else {
    				PaymentManager.getInstance().charge(mGameActivity, mResultCb, point, true);
    			}
				
			}
		});
	}

	 public static void setHandleName(final String name, String extra){
			
			if(null == name || name.equals("")){
				throw new NullPointerException("handle name is null");
			}
			PaymentManager.handleName = name;
	}
  
  }
