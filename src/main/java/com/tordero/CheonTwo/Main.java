/*
 * Runs the game's single Android activity: a full-screen landscape GLSurfaceView drawn by TRender,
 * with the game logic in native code reached through TMng. CreateInit binds the ARM service, sets
 * up rendering, sound ids and the draw buffer, starts the native side on a fresh launch, and wires
 * the in-app purchase library to mClientListener. Touches go to native code first; when a touch
 * ends with m_bCashPop set by CashBuyCall, the purchase dialog opens for m_strCashPid and
 * m_strCashName. The purchase and ARM callbacks report back through TMng's native calls or through
 * MsgBoxOne, whose OK button closes the activity when m_bMsgFinish is set.
 */
package com.tordero.CheonTwo;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;
import com.tordero.MoJava.TMng;
import com.tordero.MoJava.TRender;
import com.tordero.MoJava.TUtil;
import com.skt.arm.aidl.IArmService;

import java.nio.ByteBuffer;

public class Main extends IAPActivity {
	private static final String TAG = "Main";

	/**
	 * Product id and name of the pending purchase, filled by CashBuyCall; they are later read by
	 * popPurchaseDlg and onItemAuthInfo.
	 */
	public static String m_strCashPid;
	public static String m_strCashName;
	/**
	 * Raised by CashBuyCall and checked right after TouchNative on down and up touches to decide
	 * whether the purchase dialog opens.
	 */
	public static boolean m_bCashPop;

	private static TMng m_Mng = null;
	private static boolean m_bBackPause = false;

	private GLSurfaceView m_GLView;
	private TRender m_Render;
	public static final String m_strTestPN = ""; // 테스트 용 패키지 이름 ; "" 일때는 문자열 검사안함
	/**
	 * Last coordinates of the first pointer (Pos1) and of the second pointer (Pos2), refreshed on
	 * each matching touch event.
	 */
	private int m_nPos1X=0;
	private int m_nPos1Y=0;
	private int m_nPos2X=0;
	private int m_nPos2Y=0;

	/**
	 * Read only when a MsgBoxOne dialog's OK button is pressed, not when the dialog is shown, so a
	 * flag set after showing still decides whether the activity finishes.
	 */
	public static boolean m_bMsgFinish = false;

	// IAP 애플리케이션 정보
	String AppID = "YOUR_T_STORE_APP_ID";
	String BP_IP = null;
	int BP_Port = 0;
	
	/**
	 * When false, CreateInit skips the ARM binding entirely.
	 */
	private boolean m_bArmApply = true;
	
	// AIDL
	private IArmService service;
	
	private ArmServiceConnection armCon;
	
    // 에러 변수
    int m_nErrArg0;
    /**
     * Hold the last code pair passed to onError; each new error overwrites them.
     */
    int m_nErrArg1;
	
	// 클라이언트에서 발생하는 이벤트를 처리할 리스너
	IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener()
	{
		/**
		 * 아이템 상품 결제가 완료될때 발생
		 */
		@Override
		public void onItemPurchaseComplete()
		{
			// A completed purchase and the two cancel paths below each report to native code, so
			// the game learns the outcome of every purchase dialog.
			TMng.CashFinishNative();
		}
		
		/**
		 * 아이템 정보 획득이 완료될때 발생
		 */
		@Override
		public Boolean onItemQueryComplete()
		{
			return true;
		}
		
		public void onTokenReceive(byte[] pToken) {
			
		}
		
		@Override
		public void onWholeQuery(ItemAuth[] itemAuth) 
		{
			String strOut = "";
			
			// Builds one "pid : name" line per item; an empty array logs an empty string.
			int n = itemAuth.length;
			for(int i=0; i<n; i++)
			{
				strOut += itemAuth[i].pId + " : " + itemAuth[i].pName + "\n";
			}
			
			Log.d(TAG, "전체상품인증완료 onWholeQuery");	
			Log.d(TAG, "strOut:" + strOut);	
		}
		
		@Override
		public void onItemUseQuery(ItemUse item) 
		{
			String strOut = "";
			
			strOut += item.pId + " : " + item.pName + " : " + item.pCount;
				
			Log.d(TAG, "상품 차감 요청완료 onItemUseQuery");	
			Log.d(TAG, "strOut:" + strOut);	
		}
		
		@Override
		public void onDlgPurchaseCancel() 
		{
			TMng.CashCancelNative();
		}
		
		@Override
		public void onError(int nErrCode, int nErrDetail) // 에러 코드 기록 및 로그
		{
			// The codes are stored before the switch, so unlisted codes are still kept even though
			// nothing is logged for them.
			m_nErrArg0 = nErrCode;
			m_nErrArg1 = nErrDetail;
			
			switch (nErrCode) 
			{
				case 1999:		// 초기화 실패
				{
					Log.d(TAG, "ErrorCode 초기화 실패");
					break;
				}
				case 2000:		// 인증 실패시
				{
					Log.d(TAG, "ErrorCode 인증 실패시");
					break;
				}
				case 2001:		// 아이템 정보 획득실패시
				{
					Log.d(TAG, "ErrorCode 아이템 정보 획득실패시");
					break;
				}
				case 2002:	// 아이템 구매 가능 정보획득실패시	
				{
					Log.d(TAG, "ErrorCode 아이템 구매 가능 정보획득실패시");
					break;
				}
				case 2003:		// 아이템 과금 처리 에러
				{
					Log.d(TAG, "ErrorCode 아이템 과금 처리 에러");
					break;
				}
				case 2004:		// 상품전체인증실패시
				{
					Log.d(TAG, "ErrorCode 상품전체인증실패시");
					break;
				}
				case 2005:		// 서버 데이터 처리 에러
				{
					Log.d(TAG, "ErrorCode 서버 데이터 처리 에러");
					break;
				}
				case 2006:		// 아이템 차감 실패시 							
				{
					Log.d(TAG, "ErrorCode 아이템차감실패시");
					break;
				}
				case 2007:	// 아이템 인증 실패시 							
				{
					Log.d(TAG, "ErrorCode 아이템인증실패");
					break;
				}
				case 2008:		// 서버 응답 없음
				{
					Log.d(TAG, "ErrorCode 서버 응답없음");
					break;
				}
				case 2009:	// 서버응답없음
				{
					Log.d(TAG, "ErrorCode 서버응답없음");
					break;
				}
				default:
				{
					break;
				}
			}
		}
		
		/**
		 * 아이템 인증 정보를 받았을 때 발생
		 */
		@Override
		public void onItemAuthInfo(ItemAuthInfo itemAuth) 
		{
			String strOut = "";
				
			// Uses m_strCashPid from the last CashBuyCall, not an id carried by itemAuth; the
			// expiry and token bytes are decoded with the platform default charset.
			strOut += m_strCashPid + " : " + itemAuth.pCount + " : " + new String(itemAuth.pExpireDate);
				
			Log.d(TAG, "상품인증완료 onItemAuthInfo");
			Log.d(TAG, "strOut:" + strOut);
				
			if(itemAuth.pToken != null){
				Log.d(TAG, new String(itemAuth.pToken));
			}
			
		}
		
		@Override
		public void onDlgError() 
		{
			TMng.CashCancelNative();
		}
	};



	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		Log.d(TAG, "Main onCreate Start!");
		
		// Window features are requested before super.onCreate and setContentView, as Android
		// requires them to be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		super.onCreate(savedInstanceState);
		
	    // A null bundle means a fresh launch, the only case in which CreateInit starts the native
	    // engine.
	    if (savedInstanceState == null)
	    {
		    CreateInit(true); // 최초 생성
	    }
	    else
	    	 CreateInit(false); // 다시 생성
	}
	
	private void CreateInit(boolean bAllInit)
	{
        // runArmService only reports whether binding began; the verdict arrives later in
        // ArmServiceConnection.onServiceConnected. A failed bind shows a box whose OK closes the
        // activity.
        if(m_bArmApply && !runArmService())
        {
    		m_bMsgFinish = true;
    		MsgBoxOne("ARM 인증", "ARM 연동실패!");
        }
    	
    	
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		TUtil.Init(this, this);
		
		m_GLView = new GLSurfaceView(this);
		m_Render = new TRender(this);
		m_GLView.setRenderer(m_Render);		
		

		// Sizes 8 and 21 match the highest indices SettingSndRes writes (7 and 20).
		int [] anBgId = new int[8];
		int [] anEfId = new int[21];
		SettingSndRes(anEfId, anBgId);
		m_Mng = new TMng(anEfId, anBgId);		
		if( m_strTestPN.length() != 0 )
		{	TUtil.m_strPN = m_strTestPN; }
		
		setContentView(m_GLView);		
		
		// One square buffer of XBUF_SIZE by XBUF_SIZE pixels at PIXEL_COLOR bytes each; its
		// backing array is what onTouchEvent hands to RunNative.
		TRender.m_DrawBuffer = ByteBuffer.allocate(TRender.XBUF_SIZE*TRender.XBUF_SIZE*TRender.PIXEL_COLOR);

		if(bAllInit)
		{
			// Passes the real display size together with the fixed back-buffer size, so native
			// code can scale between the two.
			int nW = getWindowManager().getDefaultDisplay().getWidth();
			int nH = getWindowManager().getDefaultDisplay().getHeight();
			TMng.StartNative(TUtil.GetResHeader(), nW, nH, TRender.BACK_WIDTH, TRender.BACK_HEIGHT);
			MainNative();
		}
		
		
		//IAPLIB 인스턴스 세팅
		IAPLibSetting setting = new IAPLibSetting();
		
	    setting.AppID = AppID;
	    setting.BP_IP = BP_IP;
	    setting.BP_Port = BP_Port; 
	    
	    // The listener is set before IAPLibInit so that callbacks raised during initialisation
	    // already reach it.
	    setting.ClientListener = mClientListener;
	    
	    //IAPLib 초기화
	    IAPLibInit(setting);

	    //아이템 상품 결제시작을 위한 팝업 초기화
		m_bCashPop = false; 
		
		
		Log.d(TAG, "Main onCreate End!");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Music is stopped and native code paused after the GL thread is paused.
		m_GLView.onPause();

		TMng.m_AudioMng.stopMusic();

		TMng.PauseNative();
	}

	@Override
	protected void onResume() {
		// Native code is resumed before the GL view, so the render thread restarts with the engine
		// already running.
		TMng.ResumeNative();

		m_GLView.onResume();
		super.onResume();
	}

	@Override
	public void onBackPressed() 
	{
		Log.d(TAG, "onBackPressed");
	    // Back asks for confirmation; only OK calls CloseNative, and setCancelable(false) means
	    // the dialog can be left only through its buttons.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("종료");
	    builder.setMessage("애플리케이션을\n종료 하시겠습니까?");
	    builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	TMng.CloseNative();
	        }
	        
	    });
	    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) { // do nothing
	
	        }
	    });
	    builder.setCancelable(false);
	    AlertDialog dlg = builder.create();
	    dlg.show();
	}
	
	public void MsgBoxOne(String strTitle, String strInfo)
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(strTitle);
	    builder.setMessage(strInfo);
	    
	    builder.setNeutralButton(android.R.string.ok,new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	    		// Checked at click time, so the same dialog either merely closes or ends the
	    		// activity depending on the flag's value then.
	    		if(m_bMsgFinish)
	    		{
	    			finish();
	    		}
	        }
	    });
	    
	    builder.setCancelable(false);
	    AlertDialog dlg = builder.create();
	    dlg.show();
	}

    //----------------------------------------------------------------------------------//
    //  여기서 이용가능한 멤머와 메소드
    //----------------------------------------------------------------------------------//
    private void CashBuyCall(String strPid, byte abyName[], int nIndex)
    { 
    	// Records the product to buy and raises m_bCashPop; nothing opens here, since onTouchEvent
    	// shows the dialog after the current touch.
    	m_strCashPid = strPid;
		m_strCashName = TUtil.GetStrFromBytes(abyName);
		m_bCashPop = true;
		
    }

    private void DestroyCall(int     e)
    {	
		Log.d(TAG, "DestroyCall");
		// Audio is released first because System.exit ends the process without running the
		// activity's later lifecycle callbacks.
		TMng.m_AudioMng.destroy();
		System.exit(0);
    }
    
    public void requestColl(Context context, String productID, String strTitle) {
        // get package manager instance
        PackageManager pm = context.getPackageManager();
         
        Intent i = null;
        // Opens another app's view only when that app is installed; otherwise i stays null and
        // nothing starts.
        if (pm != null) {
            // look for collaboration app
            i = pm.getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
             
            if (i != null) {
                // if collaboration app exists
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                 
                i.setClassName("com.skt.skaf.A000Z00040",
                        "com.skt.skaf.A000Z00040.A000Z00040");
                i.setAction("COLLAB_ACTION");
  
                // With no product id the URL is a title search, e.g. "SEARCH_ACTION/0/" plus the
                // title; with id "P1" it becomes "PRODUCT_VIEW/P1/0". Either is sent as bytes in
                // the platform default charset.
                if(productID == null) {
                    String strSearchUrl = "SEARCH_ACTION/0/"+strTitle;
                    i.putExtra("com.skt.skaf.COL.URL", strSearchUrl.getBytes());
                } else {
                    String strProductUrl = "PRODUCT_VIEW/"+productID+"/0";
                    i.putExtra("com.skt.skaf.COL.URL", strProductUrl.getBytes());
                }
                 
                i.putExtra("com.skt.skaf.COL.REQUESTER","A000Z00040");
            }
        }
             
        if (i != null) startActivity(i);
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int nPointCount = event.getPointerCount();
		// Two or more pointers: the action carries the index of the pointer that changed,
		// extracted by the mask and shift below.
		if(nPointCount > 1)
		{
			int nAct = event.getAction();
			int nActEvent = nAct & MotionEvent.ACTION_MASK;
			int nPointerIdx = (nAct & MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT;
			int nPointerId = event.getPointerId(nPointerIdx);

			if(nPointerId == -1)
				return super.onTouchEvent(event);
			
			switch (nActEvent)
			{
			// Codes 0, 2 and 1 sent here equal ACTION_DOWN, ACTION_MOVE and ACTION_UP, so native
			// code handles the extra finger with the same codes as the single-touch branch.
			case MotionEvent.ACTION_POINTER_DOWN:
				{
					m_nPos2X = (int)event.getX(nPointerIdx);
					m_nPos2Y = (int)event.getY(nPointerIdx);

					TMng.TouchNative(0, m_nPos2X, m_nPos2Y);
					
					break;
				}
			case MotionEvent.ACTION_MOVE:
				{
					// a move holds no pointer index of its own: follow the last pointer, the second touch
					m_nPos2X = (int)event.getX(nPointCount - 1);
					m_nPos2Y = (int)event.getY(nPointCount - 1);

					TMng.TouchNative(2, m_nPos2X, m_nPos2Y);
					
					break;
				}
			case MotionEvent.ACTION_POINTER_UP:
				{
					m_nPos2X = (int)event.getX(nPointerIdx);
					m_nPos2Y = (int)event.getY(nPointerIdx);

					TMng.TouchNative(1, m_nPos2X, m_nPos2Y);
					
					break;
				}
			}
		}
		else
		{
			// With a single pointer the action holds no pointer index, so it can be compared
			// directly and passed on as the native touch code.
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				{
					// Cleared before TouchNative so that only a CashBuyCall made during this touch
					// opens the dialog, not a stale request.
					m_bCashPop = false;
					m_nPos1X = (int)event.getX(0);
					m_nPos1Y = (int)event.getY(0);
					
					TMng.TouchNative(event.getAction(), m_nPos1X, m_nPos1Y);
					
					if(m_bCashPop)
					{
						Log.d("MyTag", "press <-- m_bCashPop:" + m_bCashPop);
						// A native frame is run into the draw buffer before the purchase dialog
						// takes over.
						TMng.RunNative(TRender.m_DrawBuffer.array(), true);
						m_bCashPop = false;
						
						//RunNative 뒤에다가 넣으세요
						popPurchaseDlg(m_strCashPid, m_strCashName);
					}
					
					break;
				}
			case MotionEvent.ACTION_MOVE:
				{
					m_nPos1X = (int)event.getX(0);
					m_nPos1Y = (int)event.getY(0);

					TMng.TouchNative(event.getAction(), m_nPos1X, m_nPos1Y);
					
					break;
				}
			case MotionEvent.ACTION_UP:
				{
					// Release follows the same check as the press, so a purchase raised on either
					// a down or an up touch opens the dialog.
					m_bCashPop = false;
					m_nPos1X = (int)event.getX(0);
					m_nPos1Y = (int)event.getY(0);

					TMng.TouchNative(event.getAction(), m_nPos1X, m_nPos1Y);
					
					if(m_bCashPop)
					{
						Log.d("MyTag", "release <-- m_bCashPop:" + m_bCashPop);
						TMng.RunNative(TRender.m_DrawBuffer.array(), true);
						m_bCashPop = false;
						
						//RunNative 뒤에다가 넣으세요
						popPurchaseDlg(m_strCashPid, m_strCashName);
					}
					
					break;
				}
			}
		}
		
		return super.onTouchEvent(event);
	}

	static public native int MainNative();
	
	void SettingSndRes(int [] anEfId, int [] anBgId)
	{
		// Index 0 repeats the resource at index 1 in both tables, so ids 0 and 1 play the same
		// sound.
		anBgId[0] = R.raw.b1;
		anBgId[1] = R.raw.b1;
		anBgId[2] = R.raw.b2;
		anBgId[3] = R.raw.b3;
		anBgId[4] = R.raw.b4;
		anBgId[5] = R.raw.b5;
		anBgId[6] = R.raw.b6;
		anBgId[7] = R.raw.b7;

		anEfId[0] = R.raw.s1;
		anEfId[1] = R.raw.s1;
		anEfId[2] = R.raw.s2;
		anEfId[3] = R.raw.s3;
		anEfId[4] = R.raw.s4;
		anEfId[5] = R.raw.s5;
		anEfId[6] = R.raw.s6;
		anEfId[7] = R.raw.s7;
		anEfId[8] = R.raw.s8;
		anEfId[9] = R.raw.s9;

		anEfId[10] = R.raw.s10;
		anEfId[11] = R.raw.s11;
		anEfId[12] = R.raw.s12;
		anEfId[13] = R.raw.s13;
		anEfId[14] = R.raw.s14;
		anEfId[15] = R.raw.s15;
		anEfId[16] = R.raw.s16;
		anEfId[17] = R.raw.s17;
		anEfId[18] = R.raw.s18;
		anEfId[19] = R.raw.s19;
		
		anEfId[20] = R.raw.s20;
	}
	

	/**
	 * Binds at most once: an existing armCon counts as success without binding again. A refused
	 * bind clears armCon so a later call can retry, and an exception unbinds through
	 * releaseService.
	 */
	private boolean runArmService(){

		boolean _isSuccess = false;
		
		try {
			Log.d(TAG, "<-- runArmService armCon :" +  armCon);
			if(armCon == null)
			{
				armCon  = new ArmServiceConnection();
				boolean conRes = bindService(new Intent(IArmService.class.getName()), armCon, Context.BIND_AUTO_CREATE);
				if(conRes) return true;
				armCon = null;
				return false;
			}
			// 이미 바인딩이 진행 중이면 성공으로 처리
			_isSuccess = true;
		}catch (Exception e) {
			e.printStackTrace();
			
			releaseService();
			_isSuccess = false;
		}
		
		return _isSuccess;
	}
	
	private void releaseService(){
		// Clearing armCon and service lets a later runArmService bind afresh.
		if(armCon !=null){
			unbindService(armCon);
			armCon = null;
			service = null;
		}
	}

	
	class ArmServiceConnection implements ServiceConnection {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService) {
			// An interface obtained earlier is kept; service is reset only by releaseService or
			// onServiceDisconnected.
			if(service == null){
				service = IArmService.Stub.asInterface(boundService);
			}
			try {
				
				// Each known negative result shows its own message, any other value besides 1
				// shows the raw code, and 1 alone counts as success.
				int res = service.executeArm(AppID);
				
				switch (res) 
				{
				case -268435452:
					MsgBoxOne("ARM 인증", "일시적인 장애로 라이선스 발급에\n실패하였습니다.\n잠시후에 다시 시도해 주십시요.(04)");
					break;
				case -268435448:
					MsgBoxOne("ARM 인증", "일시적인 장애로 라이선스 발급에\n실패하였습니다.\n잠시후에 다시 시도해 주십시요.(08)");
					break;
				case -268435447:
					MsgBoxOne("ARM 인증", "상품 구매내역 확인에 실패하였습니다.\n자세한 사항은 고객센터로 문의\n바랍니다.(09)");
					break;
				case -268435446:
					MsgBoxOne("ARM 인증", "Tstore 미가입된 단말입니다.\n가입 후 이용을 해주시기 바랍니다.(0A)");
					break;
				case -268435444:
					MsgBoxOne("ARM 인증", "일시적인 장애로 라이선스 발급에\n실패하였습니다.\n잠시후에 다시 시도해 주십시요.(0C)");
					break;
				case -268435443:
					MsgBoxOne("ARM 인증", "어플리케이션의 라이선스 정보 확인이\n불가능합니다.\n자세한 사항은 고객센터로 문의\n바랍니다 .(0D)");
					break;
				case -268435442:
					MsgBoxOne("ARM 인증", "일시적인 장애로 라이선스 발급에\n실패하였습니다.\n잠시후에 다시 시도해 주십시요.(0E)");
					break;
				case -268435439:
					MsgBoxOne("ARM 인증", "핸드폰 번호를 확인할 수 없습니다.\nUSIM 장착여부 확인 및 USIM 잠금이\n된 경우 해제를 해주시기 바랍니다.(11)");
					break;
				case -268435438:
					MsgBoxOne("ARM 인증", "어플리케이션의 정보 확인이\n불가능합니다.\n자세한 사항은 고객센터로 문의\n바랍니다.(12)");
					break;
				case -268435437:
					MsgBoxOne("ARM 인증", "핸드폰에서 데이타통신(3G,WIFI)이\n되고 있지 않습니다.\n핸드폰의 데이터 통신 설정부분을 확인\n후 재실행을 해 주십시요.(13)");
					break;
				case -268435436:
					MsgBoxOne("ARM 인증", "Tstore 전용프로그램이 설치 되어 있지\n않습니다.\nTstore 전용프로그램을 설치하신 후 재\n실행을 해 주십시요.(14)");
					break;
				case 1:
					// 정상 인증 성공
					break;
				default:
					MsgBoxOne("ARM 인증", "실패.(" + res + ")");
					break;
				}
				
				// Set after the box is shown, which still works because MsgBoxOne reads the flag
				// only when OK is pressed; every result other than 1 therefore ends the activity.
				if( res != 1 )
				{
					m_bMsgFinish = true;
				}
				else
				{
					m_bMsgFinish = false;
				}
			}catch (Exception e) {
				e.printStackTrace();
				// On an exception the box is shown without setting m_bMsgFinish, so its OK ends
				// the activity only if the flag was already set.
				releaseService();
				MsgBoxOne("ARM 인증", "실패.(Exception)");
				return;
			}
			// The binding is released once the check is done, whatever its result.
			releaseService();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;			
		}
	}	
	
	void printSamples(MotionEvent ev) {
	    Log.d("Main", "printSamples");
	    final int historySize = ev.getHistorySize();
	    final int pointerCount = ev.getPointerCount();
	    
	    // Logs each buffered historical sample, oldest first, for every pointer, then the current
	    // sample.
	    for (int h = 0; h < historySize; h++) {
	        Log.d("MyTag", "At time:" + ev.getHistoricalEventTime(h));
	        
	        for (int p = 0; p < pointerCount; p++)
	        {
	            Log.d("MyTag", "  pointer:" + ev.getPointerId(p) + "[" +
	                    ev.getHistoricalX(p, h) + ", " + ev.getHistoricalY(p, h) + " ]");
	        }
	    }
	    
	    Log.d("MyTag", "At time:" + ev.getEventTime());
	    for (int p = 0; p < pointerCount; p++)
	    {
	        Log.d("MyTag", "  pointer:" + ev.getPointerId(p) + "[" +
	                ev.getX(p) + ", " + ev.getY(p) + " ]");
	    }
	}
	
    void FileTest()
    {
    	// Runs a fixed sequence on "test.dat": delete, append 100 bytes, overwrite with 70,
    	// delete, write 90, test existence, append 87. After each step it logs byte 6 and the
    	// length, so the log shows how each TUtil call treated the existing file.
    	byte abFile2[] = new byte[100];
    	abFile2[6] = 'N';
    	TUtil.DeleteFile("test.dat");
    	TUtil.WriteAddFile("test.dat", abFile2, 0, abFile2.length);
    	byte pData[] = TUtil.ReadFile("test.dat");
    	if(pData != null)
    		Log.d("Main", "data[6]:" + pData[6] + "length:" + pData.length);
    	else
    		Log.d("Main", "first data == null");

    	byte abFile3[] = new byte[70];
    	abFile3[6] = 'F';
    	TUtil.WriteFile("test.dat", abFile3);
    	pData = TUtil.ReadFile("test.dat");
    	if(pData != null)
    		Log.d("Main", "data[6]:" + pData[6] + "length:" + pData.length);
    	
    	TUtil.DeleteFile("test.dat");
    	pData = TUtil.ReadFile("test.dat");
    	if(pData != null)
    		Log.d("Main", "data[6]:" + pData[6] + "length:" + pData.length);
    	else
            Log.d("Main", "data == null");
    	
    	// 11
    	byte abFile4[] = new byte[90];
    	abFile4[6] = '8';
    	TUtil.WriteFile("test.dat", abFile4);
    	pData = TUtil.ReadFile("test.dat");
    	if(pData != null)
    		Log.d("Main", "11 data[6]:" + pData[6] + "length:" + pData.length);
    	else
            Log.d("Main", "11 data == null");
   	
    	if( TUtil.IsFile("test.dat") )
    		Log.d("Main", "IsFile true");
    	else
    		Log.d("Main", "IsFile false");

    	// 22
    	byte abFile5[] = new byte[87];
    	abFile5[6] = ';';
    	TUtil.WriteAddFile("test.dat", abFile5, 0, abFile5.length);
    	pData = TUtil.ReadFile("test.dat");
    	if(pData != null)
    		Log.d("Main", "22 data[6]:" + pData[6] + "length:" + pData.length);
        else
            Log.d("Main", "22 data == null");
    }
}
