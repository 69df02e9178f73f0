/*
 * Shows a chip's pins on a ChipPinView, coloured by whether the device reported a problem on each
 * pin, and lets the user continue or cancel. newInstance stores the PinConfig and the device's pin
 * map as arguments. onCreate passes them to setView, which rebuilds the pin and legend lists and
 * computes each pin's state code with getPinState. onCreateView hands those same lists to the
 * view. Both buttons post this fragment on the default EventBus, so a subscriber can read isBtnOk
 * and isPinConnectOK from it. setView can be called again later with a new Bundle to redraw a view
 * that already exists.
 */
package com.lanmerel.femv2.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.hex.HelpItemInfo;
import com.lanmerel.femv2.ui.ChipPinView;
import com.lanmerel.femv2.ui.ChipPinView.PinDescInfo;
import com.lanmerel.femv2.ui.ChipPinView.PinLineColorDesc;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.xml.mode.PinConfig;
import com.lanmerel.femv2.xml.mode.PinConfig.Pin;
import com.lanmerel.log.FLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HexPinStateFragment extends Fragment{
	private static final String TAG = HexPinStateFragment.class.getSimpleName();
	//传入芯片数据
	private PinConfig pinConfig;
	/**
	 * One entry per pin, filled by setView. The same list object is given to ChipPinView, so
	 * clearing and refilling it here changes what the view draws on the next redraw.
	 */
	private List<PinDescInfo> pinDescInfoList = new ArrayList<PinDescInfo>();
	private SparseArray<HelpItemInfo> itemArray;
	//传入接脚错误信息
	private HashMap pinDevRetMap;

	private List<PinLineColorDesc> lineColorDescList = new ArrayList<PinLineColorDesc>();
	private String chipName;
	private ChipPinView cpv;
    public static final String PIN_DEV_RET_KEY = "pin_dev_ret_key";
	public static final String PIN_CONFIG_KEY = "pin_config_key";
	/**
	 * Keys of pinRet are pin numbers. getPinState only checks whether a key is present and never
	 * reads the byte values.
	 */
	public static HexPinStateFragment newInstance(PinConfig pinConfig,HashMap<Integer,Byte> pinRet){
		HexPinStateFragment mfragment = new HexPinStateFragment();
		Bundle data = new Bundle();
		data.putSerializable(PIN_CONFIG_KEY, pinConfig);
		data.putSerializable(PIN_DEV_RET_KEY, pinRet);
		mfragment.setArguments(data);
		return mfragment;		
	}
	
	//检测是否有连接不上的接脚,如果有设置为false，否则设置为true
	private boolean isPinConnectOK;
	/**
	 * Set by whichever button was pressed, just before the fragment is posted. It stays false
	 * until a button is pressed.
	 */
	private boolean isBtnOk;//按钮回传开关


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FLog.log(TAG, "onCreate");
		Bundle bundle = getArguments();
		itemArray = new SparseArray<HelpItemInfo>();
		setView(bundle);
	}

	public void setView(Bundle data){
		// Reset before the pins are evaluated, because getPinState can only set this flag to false
		// and never back to true.
		isPinConnectOK = true;//初始默认为true
		FLog.log(TAG, "setView");
		if (pinDevRetMap != null) {
			pinDevRetMap = null;
		}
		if (pinDescInfoList != null) {
			pinDescInfoList.clear();
		}
		if (lineColorDescList != null) {
			lineColorDescList.clear();
		}
		if (data != null) {
			pinConfig = (PinConfig) data.getSerializable(PIN_CONFIG_KEY);
		}else {
			pinConfig = null;
		}
		if (pinConfig != null) {
			pinDevRetMap = (HashMap) data.getSerializable(PIN_DEV_RET_KEY);
			pinConfig.setVoltageIntFlag(pinConfig.getVoltageInt());
			chipName = pinConfig.getName();
			// Pins are read only when the pin list length equals the declared total. Otherwise the
			// pin list stays empty, and only the name and legend are set.
			if (pinConfig.getPinTotal() > 0 && pinConfig.getPins() != null && pinConfig.getPins().size() == pinConfig.getPinTotal()) {
				for (int i = 0; i < pinConfig.getPinTotal(); i++) {
					Pin pi = pinConfig.getPins().get(i);
					// The pin number string is parsed as an int, so a non-numeric pin number
					// throws NumberFormatException. The last argument is true when the pin's mark
					// is non-empty.
					pinDescInfoList.add(new ChipPinView.PinDescInfo(Integer.parseInt(pi.getPinNum()),getPinState(pi), pi.getPinName(),!StringUtils.isEmpty(pi.getMark())));
				}
			}
		} else {
			/*TEST DATA*/
			chipName = "TEST 2018";
			pinDescInfoList.add(new ChipPinView.PinDescInfo(1, 17, "S", true));
			pinDescInfoList.add(new ChipPinView.PinDescInfo(2, 0, "Q", false));
			pinDescInfoList.add(new ChipPinView.PinDescInfo(3, 16, "W", true));
			pinDescInfoList.add(new ChipPinView.PinDescInfo(4, 1, "GND", false));
			pinDescInfoList.add(new ChipPinView.PinDescInfo(8, 0, "Vcc", false));
			pinDescInfoList.add(new ChipPinView.PinDescInfo(7, 0, "HOLD", true));
			pinDescInfoList.add(new ChipPinView.PinDescInfo(6, 1, "C", false));
			pinDescInfoList.add(new ChipPinView.PinDescInfo(5, 17, "D", false));
		}
		// Legend for the state codes returned by getPinState: 1 is gray, 0 is green, 16 is yellow
		// and 17 is red.
		lineColorDescList.add(new ChipPinView.PinLineColorDesc(1, Color.GRAY, getContext().getString(R.string.emptyFeet)));
		lineColorDescList.add(new ChipPinView.PinLineColorDesc(0, Color.GREEN, getContext().getString(R.string.reliableWelding)));
		lineColorDescList.add(new ChipPinView.PinLineColorDesc(16, Color.YELLOW, getContext().getString(R.string.notice)));
		lineColorDescList.add(new ChipPinView.PinLineColorDesc(17, Color.RED, getContext().getString(R.string.poorContact)));
		// cpv is still null during the first call, which comes from onCreate, so that call only
		// fills the lists and onCreateView passes them to the view.
		if (cpv != null) {
			cpv.setPinLineColorDesc(lineColorDescList);
			cpv.setPinDescInfo(pinDescInfoList);
			cpv.setChipName(chipName);
			cpv.reDrawView();
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		FLog.log(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.fragment_hex_pin,container,false);
		cpv = v.findViewById(R.id.chipPinView);
		cpv.setPinLineColorDesc(lineColorDescList);
		cpv.setPinDescInfo(pinDescInfoList);
		cpv.setChipName(chipName);
		v.findViewById(R.id.cancelBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isBtnOk =false ;//设置回传false
				// The fragment itself is the event. Subscribers call isBtnOk and isPinConnectOK on
				// it to learn the choice and the pin result.
				EventBus.getDefault().post(HexPinStateFragment.this);
			}
		});
		v.findViewById(R.id.continueBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isBtnOk = true;//设置回传true
				EventBus.getDefault().post(HexPinStateFragment.this);

			}
		});
		return v;
	}

	/**
	 * Class 0 always gives 1. For any other class, the result is 0 unless the pin number is a key
	 * in pinDevRetMap. In that case class 1 gives 16, and every other class gives 17 and clears
	 * isPinConnectOK. For example, a class 2 pin numbered 5 with key 5 in the map returns 17.
	 */
	private int getPinState(Pin pi) {
		int flag=0;
		int pinClass = pi.getPinClase();
		int key = Integer.parseInt(pi.getPinNum());
		if(pinClass==0){
			flag=1;
		}else {
			if(pinDevRetMap.containsKey(key)){
				if(1== pinClass){
					flag=16;
				}else {
					flag=17;
					isPinConnectOK =false;
				}

			}
		}
		return flag;
	}


	public boolean isPinConnectOK() {
		return isPinConnectOK;
	}
	public boolean isBtnOk(){
		return isBtnOk;
	}
}
