/*
 * Draws a chip pinout diagram on a SurfaceView. It shows a black chip body with a name label and
 * an orientation dot, numbered pin lines on both sides colored by pin state, pin descriptions
 * beside them, and a color legend in the right third. Sizes come from constants picked by screen
 * size bucket and are converted from dp to px once in init. surfaceChanged computes the chip
 * rectangle, the row anchors, the legend placement and the rectangles of ERROR pins, then repaints
 * the whole surface through reDrawView. drawRefreshState blinks only those ERROR rectangles by
 * locking each one as a dirty region. One Paint and a few temporary Rect/Point objects are reused
 * by every draw step.
 */
package com.lanmerel.femv2.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.utils.ScreenUtil;
import com.lanmerel.log.FLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc:
 * 1.封装ChipPinView，采用SurfaceView绘制
 * 2.分分辨率适配：
 * 分【小、中、大、超大】四个级别
 *
 * 小：屏幕尺寸：small；
 * 中：屏幕尺寸：normal及其他；
 * 大：屏幕尺寸：large；
 * 超大：屏幕尺寸：xlarge；
 *
 * 其中，长度与文本大小均按dp值转换为px
 *
 * 3.增加缓冲区刷新引脚异常状态
 */
public class ChipPinView extends SurfaceView
        implements SurfaceHolder.Callback {

    /**
     * Tag passed to FLog for surface lifecycle and drawing-loop messages.
     */
    private static final String TAG="ChipPinView";

    /**
     * Pin state codes, matched against PinDescInfo.pinState and PinLineColorDesc.state.
     * getPinLineColor maps a code to a color only through the legend list, so a state missing from
     * it (PIN_STATE_TEST with the default legend) draws with color 0, which is fully transparent.
     */
    public static final int PIN_STATE_OK =0;
    public static final int PIN_STATE_IGNORE =1;
    public static final int PIN_STATE_WARNING=0x00000010;
    public static final int PIN_STATE_ERROR=0x00000011;
    public static final int PIN_STATE_TEST=0x00000020;

    private final static long TIMEOUT_MS = 3000;
    // 引脚状态线颜色
    private static final int PIN_LINE_COLOR_OK=Color.GREEN;       // 可靠焊接
    private static final int PIN_LINE_COLOR_IGNORE=Color.GRAY;    // 空脚，可不理会
    private static final int PIN_LINE_COLOR_TEST=Color.BLUE;      // 测试
    private static final int PIN_LINE_COLOR_WARNING=Color.YELLOW; // 警告
    private static final int PIN_LINE_COLOR_ERROR=Color.RED;      // 接触不良
    // chip内部文字大小
    private static final int CHIP_INNER_TS_SMALL=16;
    /**
     * Per-bucket sizes in dp. The default branch of each getter returns the NORMAL value, so any
     * layout other than small, large or xlarge, including an undefined one, uses it.
     */
    private static final int CHIP_INNER_TS_NORMAL=20;
    private static final int CHIP_INNER_TS_LARGE=26;
    private static final int CHIP_INNER_TS_XLARGE=34;
    // chip标签文字颜色
    private static final int CHIP_INNER_TS_COLOR=Color.WHITE;
    // chip标签描述文字大小
    private static final int CHIP_DESC_TS_SMALL=16;
    /**
     * Description text size, used for pin descriptions and also for measuring the "8" glyph that
     * sets chipInnerTextWidth.
     */
    private static final int CHIP_DESC_TS_NORMAL=20;
    private static final int CHIP_DESC_TS_LARGE=26;
    private static final int CHIP_DESC_TS_XLARGE=34;
    // chip标签描述文字颜色
    private static final int CHIP_DESC_TS_COLOR=Color.DKGRAY;
    // 引脚标签描述文字颜色
    private static final int PIN_DESC_TS_COLOR=Color.DKGRAY;
    // 引脚标签线高度
    private static final int PIN_LINE_H_SMALL=3;
    /**
     * Pin line stroke thickness in dp, chosen by getPinLineHeight.
     */
    private static final int PIN_LINE_H_NORMAL=5;
    private static final int PIN_LINE_H_LARGE=8;
    private static final int PIN_LINE_H_XLARGE=12;
    // 状态说明行间距
    private static final int PIN_STMT_DESC_SPACE_SMALL=5;
    /**
     * Vertical gap in dp above each legend row, plus one extra gap below the last row in the
     * height total.
     */
    private static final int PIN_STMT_DESC_SPACE_NORMAL=8;
    private static final int PIN_STMT_DESC_SPACE_LARGE=12;
    private static final int PIN_STMT_DESC_SPACE_XLARGE=16;
    // 状态说明文字大小
    private static final int PIN_LINE_COLOR_DESC_TS_SMALL=14;
    private static final int PIN_LINE_COLOR_DESC_TS_NORMAL=17;
    private static final int PIN_LINE_COLOR_DESC_TS_LARGE=20;
    private static final int PIN_LINE_COLOR_DESC_TS_XLARGE=23;
    // 背景颜色
    private static final int BG_COLOR=Color.WHITE;
    private static final int CHIP_BG_COLOR=Color.BLACK;

    /**
     * Holds dp until init replaces it in place with px. The same applies to
     * pinLineColorTextMarginLeft, pinDescNotStrokeWidth and pinLineColorStmtMargin.
     */
    private int chipInnerTextMargin=5;  // chip标签文字内边距, dp
    private int pinLineColorTextMarginLeft=5;    // 颜色标签->文本左边距

    private SurfaceHolder holder;
    private Canvas canvas;
    /**
     * When true, each draw method sets isNotify and calls notify on surfaceLock after it finishes.
     */
    private boolean isReqWaiting=false; // 等待完成
    private boolean isNotify= false;
    /**
     * Set by surfaceDestroyed and checked at the top of every pass of the loop in
     * startDrawingThread.
     */
    private boolean isStop=false;
    /**
     * Makes the drawing loop do two full repaints one second apart; the loop clears it afterwards.
     */
    private boolean isReqRefreshDraw=false; // 需要刷新控件
    private boolean isDrawing=false;
    /**
     * While false, the drawing loop blocks on surfaceDrawThreadLock until another thread sets
     * isDrawThreadNotify and notifies. The loop resets it to false when there is nothing left to
     * blink.
     */
    private boolean isCanDraw=false;
    private boolean isDrawThreadNotify=false;
    /**
     * Set in surfaceChanged to the middle half of the left two-thirds, then narrowed by
     * pinLineWidth on each side so the pin lines fit inside that span.
     */
    private Rect chipRect=new Rect();
    private float chipInnerTextSize;  // chip标签文字大小
    /**
     * Zero until the first surfaceChanged, which sets it to chipW/8. The <1 guard keeps that first
     * value on later size changes.
     */
    private int pinLineWidth;
    /**
     * Length of a legend color swatch, 1.5 × pinLineWidth.
     */
    private int pinLineColorWidth;
    /**
     * Legend area: the right third horizontally, with a height equal to the sum of its rows,
     * centered vertically.
     */
    private Rect pinLineColorStmtRect=new Rect();
    private float chipDescTextSize; // chip标签描述文字大小
    private int pinLineStrokeWidth;
    private int pinDescNotStrokeWidth=2;
    private int pinStmtDesSpace;
    private int pinLineColorDescTextSize;    // 状态说明字体大小

    /**
     * Width of "8" at description text size. Right-side anchors are shifted left by this width so
     * the pin number fits inside the chip edge.
     */
    private int chipInnerTextWidth; // chip标签标签文本宽度

    /**
     * One anchor per row, sized to half the pin count rounded up. Left anchors sit on
     * chipRect.left; right anchors share their y.
     */
    private List<Point> leftPinNumPoints=new ArrayList<>(4);
    private List<Point> rightPinNumPoints=new ArrayList<>(4);
    /**
     * Keyed by pin number. The same Rect objects are added to refreshPinLinePoints, so
     * surfaceChanged fills them in place.
     */
    private SparseArray<Rect> animPinNumRectsSA=new SparseArray<>(4);
    private List<Rect> refreshPinLinePoints=new ArrayList<>(4);
    /**
     * Filled from the first pin line drawn, which is pin 1 on the left. Its width never drops
     * below 1 afterwards, so it is never refilled. drawRefreshState repaints only rectangles of
     * this same width.
     */
    private Rect refreshRectMax=new Rect();    // 引脚线刷新区域
    private List<PinDescInfo> pinDescItems=new ArrayList<>(8);
    private List<PinLineColorDesc> pinColorStmtItems=new ArrayList<>(4);

    /**
     * Paint and temp objects are shared by all draw steps. Color, text size, style and stroke
     * width carry over, so each step sets the ones it uses before drawing.
     */
    private Paint paint= new Paint();
    private Rect temRect=new Rect();
    private RectF temRectF=new RectF();
    private Point temPoint=new Point();
    private final Object surfaceLock=new Object();
    private final Object surfaceDrawThreadLock=new Object();

    // 芯片方向标记半径
    private int chipOrientationFlagRadius=0;

    /**
     * Read only by drawInitState, so a new name appears on the next full repaint.
     */
    private String chipName="24C01";

    public ChipPinView(Context context) {
        this(context,null);
    }

    public ChipPinView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ChipPinView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public ChipPinView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The drawing state is set up here, after super, because getHolder and getContext
        // resources need a constructed view.
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Registers the surface callbacks. Layout and the first paint wait for surfaceChanged, the
        // first point where the surface size is known.
        holder=getHolder();
        holder.addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSPARENT);

        paint.setAntiAlias(true);

        // Installs the default legend and an 8-pin default layout. setPinLineColorDesc and
        // setPinDescInfo replace them.
        initPinLineColorStmtItems();
        initPinDescItems();

        // 首先将dp转换成px，按比例计算
        chipInnerTextMargin=ScreenUtil.dp2px(chipInnerTextMargin);
        pinLineColorTextMarginLeft =ScreenUtil.dp2px(pinLineColorTextMarginLeft);
        // pinLineColorStmtMargin is declared further down, but field initializers run before the
        // constructor body, so it already holds 5 here.
        pinLineColorStmtMargin=ScreenUtil.dp2px(pinLineColorStmtMargin);
        // 文字大小按dp转px
        chipInnerTextSize=ScreenUtil.dp2px((int)(getChipInnerTS(context)+0.5f));
        chipDescTextSize=ScreenUtil.dp2px((int)(getPinDescTS(context)+0.5f));
        pinLineColorDescTextSize=ScreenUtil.dp2px((int)(getPinLineColorDescTS(context)+0.5f));
        pinStmtDesSpace=ScreenUtil.dp2px((int)(getPinStmtDesSpace(context)+0.5f));
        pinLineStrokeWidth=ScreenUtil.dp2px(getPinLineHeight(context));
        pinDescNotStrokeWidth=ScreenUtil.dp2px(pinDescNotStrokeWidth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    // 暂时不考虑chip中心线两边文本长度的差异
    // 逐个绘制引脚描述，引脚颜色、描述文本
    private void drawChipDescInfo(Canvas canvas, Paint paint, PinDescInfo pinDescInfo, Point startPoint, boolean isLeft){

        // Draws one pin: its number inside the chip, its colored line outside, its description
        // beyond the line, and an optional overline. On the left, the line runs from
        // x−pinLineWidth to x. On the right, the anchor is chipRect.right−chipInnerTextWidth, the
        // number ends at x, and the line runs from chipRect.right outward by pinLineWidth. A null
        // pin, meaning no pin with that number, leaves the slot empty.
        if(pinDescInfo==null) return;

        // 文本
        paint.setColor(CHIP_INNER_TS_COLOR);

        paint.setTextSize(chipInnerTextSize);
        String text=String.valueOf(pinDescInfo.getPinNo());
        // basePoint is temPoint and textRect is temRect, both overwritten here. y + basePoint.y −
        // height/2 centers the glyphs on the row: bounds top −14 and height 14 give a baseline at
        // y+7, so the glyphs span y−7..y+7.
        Point basePoint=getDrawTextBasePosition(text,chipRect.width(),temRect,temPoint,paint);
        Rect textRect=getFontBound(text,temRect,paint);    // 复用temFontRect
        canvas.drawText(text,startPoint.x+(isLeft?chipInnerTextMargin:(0-textRect.width())),
                startPoint.y+basePoint.y - textRect.height()/2.0f,paint);

        // 线
        paint.setColor(getPinLineColor(pinDescInfo.getPinState()));
        paint.setStrokeWidth(pinLineStrokeWidth);
        canvas.drawLine(startPoint.x-(isLeft?pinLineWidth:(0-chipInnerTextWidth)),startPoint.y,
                startPoint.x+(isLeft?0:(chipInnerTextWidth+pinLineWidth)),startPoint.y,paint);
        // 引脚线刷新区域，只取首次绘制的引脚线
        if(refreshRectMax.width()<1){
            refreshRectMax.left=startPoint.x-(isLeft?pinLineWidth:(0-chipInnerTextWidth));
            refreshRectMax.top=startPoint.y-pinLineStrokeWidth/2-1;
            refreshRectMax.right=startPoint.x+(isLeft?0:(chipInnerTextWidth+pinLineWidth));
            refreshRectMax.bottom=startPoint.y+pinLineStrokeWidth/2+1;
        }

        // 描述文本
        paint.setColor(CHIP_DESC_TS_COLOR);
        paint.setTextSize(chipDescTextSize);
        // A maxW of 1000 px means basePoint.x is −left unless the description is wider than 1000
        // px.
        basePoint=getDrawTextBasePosition(pinDescInfo.getPinDesc(),1000,temRect,temPoint,paint);
        paint.getTextBounds(pinDescInfo.getPinDesc(),0,pinDescInfo.getPinDesc().length(),temRect);
        // Left descriptions end chipInnerTextMargin before the outer end of the line. Right
        // descriptions start chipInnerTextMargin after the outer end of their line.
        canvas.drawText(pinDescInfo.getPinDesc(), startPoint.x+basePoint.x - (isLeft?(temRect.width()+pinLineWidth+chipInnerTextMargin):
                        (pinLineWidth+chipInnerTextMargin+chipInnerTextWidth)*-1)
                , startPoint.y + basePoint.y - temRect.height() / 2.0f,
                paint);
        // The overline spans the description width at 2/3 of its height above the row. With a
        // height of 12, the text top is at y−6 and the line at y−8.
        if(pinDescInfo.isNot){
            paint.setStrokeWidth(pinDescNotStrokeWidth);
            canvas.drawLine(
                    startPoint.x+basePoint.x - (isLeft?(temRect.width()+pinLineWidth+chipInnerTextMargin):
                            (pinLineWidth+chipInnerTextMargin+chipInnerTextWidth)*-1)
                    ,startPoint.y - temRect.height()/3f*2
                    ,startPoint.x+basePoint.x - (isLeft?(pinLineWidth+chipInnerTextMargin):(pinLineWidth+chipInnerTextWidth+chipInnerTextMargin+temRect.width())*-1)
                    ,startPoint.y - temRect.height()/3f*2
                    ,paint
            );
        }
    }

    /**
     * Measures into the caller's Rect and returns that same Rect, so its result is overwritten by
     * the next measurement into it.
     */
    private Rect getFontBound(String text, Rect temFontRect, Paint paint) {

        paint.getTextBounds(text,0,text.length(),temFontRect);

        return temFontRect;
    }

    /**
     * screenLayout masked with SCREENLAYOUT_SIZE_MASK gives the size bucket. Small, large and
     * xlarge map to their constants; every other value maps to NORMAL.
     */
    private  int getPinLineHeight(Context context) {
        switch (context.getResources().getConfiguration().screenLayout&
                Configuration.SCREENLAYOUT_SIZE_MASK){
            case Configuration.SCREENLAYOUT_SIZE_SMALL: // 小屏
                return PIN_LINE_H_SMALL;
            case Configuration.SCREENLAYOUT_SIZE_LARGE: // 大屏
                return PIN_LINE_H_LARGE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: // 超大屏
                return PIN_LINE_H_XLARGE;
            default: // 正常
                return PIN_LINE_H_NORMAL;
        }
    }

    /**
     * Same bucket mapping, for legend text size.
     */
    private  float getPinLineColorDescTS(Context context) {
        switch (context.getResources().getConfiguration().screenLayout&
                Configuration.SCREENLAYOUT_SIZE_MASK){
            case Configuration.SCREENLAYOUT_SIZE_SMALL: // 小屏
                return PIN_LINE_COLOR_DESC_TS_SMALL;
            case Configuration.SCREENLAYOUT_SIZE_LARGE: // 大屏
                return PIN_LINE_COLOR_DESC_TS_LARGE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: // 超大屏
                return PIN_LINE_COLOR_DESC_TS_XLARGE;
            default: // 正常
                return PIN_LINE_COLOR_DESC_TS_NORMAL;
        }
    }

    /**
     * Same bucket mapping, for the gap between legend rows.
     */
    private  float getPinStmtDesSpace(Context context) {
        switch (context.getResources().getConfiguration().screenLayout&
                Configuration.SCREENLAYOUT_SIZE_MASK){
            case Configuration.SCREENLAYOUT_SIZE_SMALL: // 小屏
                return PIN_STMT_DESC_SPACE_SMALL;
            case Configuration.SCREENLAYOUT_SIZE_LARGE: // 大屏
                return PIN_STMT_DESC_SPACE_LARGE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: // 超大屏
                return PIN_STMT_DESC_SPACE_XLARGE;
            default: // 正常
                return PIN_STMT_DESC_SPACE_NORMAL;
        }
    }

    /**
     * Same bucket mapping, for pin number and chip name text size.
     */
    private float getChipInnerTS(Context context){
        switch (context.getResources().getConfiguration().screenLayout&
                Configuration.SCREENLAYOUT_SIZE_MASK){
            case Configuration.SCREENLAYOUT_SIZE_SMALL: // 小屏
                return CHIP_INNER_TS_SMALL;
            case Configuration.SCREENLAYOUT_SIZE_LARGE: // 大屏
                return CHIP_INNER_TS_LARGE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: // 超大屏
                return CHIP_INNER_TS_XLARGE;
            default: // 正常
                return CHIP_INNER_TS_NORMAL;
        }
    }

    /**
     * Same bucket mapping, for pin description text size.
     */
    private float getPinDescTS(Context context){
        switch (context.getResources().getConfiguration().screenLayout&
                Configuration.SCREENLAYOUT_SIZE_MASK){
            case Configuration.SCREENLAYOUT_SIZE_SMALL: // 小屏
                return CHIP_DESC_TS_SMALL;
            case Configuration.SCREENLAYOUT_SIZE_LARGE: // 大屏
                return CHIP_DESC_TS_LARGE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: // 超大屏
                return CHIP_DESC_TS_XLARGE;
            default: // 正常
                return CHIP_DESC_TS_NORMAL;
        }
    }

    /**
     * List order is the legend's top-to-bottom order. This list is also the only state-to-color
     * table getPinLineColor uses.
     */
    private void initPinLineColorStmtItems() {
        pinColorStmtItems.add(new PinLineColorDesc(PIN_STATE_IGNORE,PIN_LINE_COLOR_IGNORE,"空脚(可不理会)"));
        pinColorStmtItems.add(new PinLineColorDesc(PIN_STATE_OK,PIN_LINE_COLOR_OK,"可靠焊接"));
        pinColorStmtItems.add(new PinLineColorDesc(PIN_STATE_WARNING,PIN_LINE_COLOR_WARNING,"警告"));
        pinColorStmtItems.add(new PinLineColorDesc(PIN_STATE_ERROR, PIN_LINE_COLOR_ERROR, "接触不良"));

    }

    private void initPinDescItems(){

        // Rows are placed by pin number, not by list order. Pin 1 is on the top left, numbers run
        // down the left, and the highest number is on the top right.
        pinDescItems.add(new PinDescInfo(1, PIN_STATE_ERROR, "S",true));
        pinDescItems.add(new PinDescInfo(2,PIN_STATE_OK, "Q",false));
        pinDescItems.add(new PinDescInfo(3,PIN_STATE_WARNING, "W",true));
        pinDescItems.add(new PinDescInfo(4,PIN_STATE_IGNORE, "GND",false));
        pinDescItems.add(new PinDescInfo(8,PIN_STATE_OK, "Vcc",false));
        pinDescItems.add(new PinDescInfo(7,PIN_STATE_OK, "HOLD",true));
        pinDescItems.add(new PinDescInfo(6,PIN_STATE_IGNORE, "C",false));
        pinDescItems.add(new PinDescInfo(5,PIN_STATE_ERROR, "D",false));
        // 请求刷新onDraw(...)
        postInvalidateOnAnimation();
        //  强制重新绘制，请求onDraw(...)
        postInvalidate();

        // Rounds up: 8 pins give 4 rows, and 7 pins also give 4 rows. The point lists and the
        // blink map are built here, and rebuilt in setPinDescInfo for new items.
        int len=(pinDescItems.size()/2+pinDescItems.size()%2);
        for(int i=0;i<len;i++){
            leftPinNumPoints.add(new Point());
            rightPinNumPoints.add(new Point());
        }

        // Only pins in ERROR state get a rectangle, here and in setPinDescInfo. A pin set to ERROR
        // later through setPinState has none and never blinks.
        for(int i=0;i<pinDescItems.size();i++){
            if(pinDescItems.get(i).getPinState()==PIN_STATE_ERROR){
                animPinNumRectsSA.put(pinDescItems.get(i).getPinNo(),new Rect());    // key:引脚num, value：引脚线矩形
            }
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not a whole number.
     */
    private PinDescInfo getPinDescInfo(String num){
        return getPinDescInfo(Integer.parseInt(num));
    }

    /**
     * Linear scan: with duplicate numbers the first entry wins, and an unknown number gives null.
     */
    private PinDescInfo getPinDescInfo(int num){

        for(PinDescInfo pinDescInfo: pinDescItems){
            if(pinDescInfo.getPinNo() ==num){
                return pinDescInfo;
            }
        }

        return null;
    }

    /**
     * 获取文本基点位置，左、上角空出字体边界
     * @param text e.g:   测量的文本
     * @param maxW e.g: 文本所允许最大宽度
     * @param temFontRect e.g: 临时复用FontRect
     * @param reUsePoint e.g: 复用Point
     * @param paint e.g:  Paint
     * @return  e.g: 文本所对应基点(Point)
     */
    public Point getDrawTextBasePosition(String text, int maxW, Rect temFontRect, Point reUsePoint, Paint paint){
        try{
            // y is −top, the baseline offset that puts the glyph top at y=0. x is −left only when
            // the text is narrower than maxW. For bounds left 1 and top −15, the result is (−1,
            // 15). Any exception, such as one from null text, is printed, and the point keeps its
            // previous values.
            paint.getTextBounds(text,0,text.length(),temFontRect);
            reUsePoint.y=0-temFontRect.top;
            reUsePoint.x=maxW>temFontRect.width()?0-temFontRect.left:0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return reUsePoint;
    }

    private int getPinLineColor(int pinState){
        // First legend entry whose state matches wins. An unmatched state or a null list returns
        // 0.
        if(pinColorStmtItems==null) return 0;
        for(PinLineColorDesc desc:pinColorStmtItems){
            if(desc.getState()==pinState)
                return desc.getColor();
        }
        return 0;
    }



    private int pinLineColorStmtMargin=5;   // 状态说明外边距

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only logs. Geometry and the first paint happen in surfaceChanged.
        FLog.log(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        FLog.log(TAG, "surfaceChanged, width:" + width + ", height:" + height);

        // 初始化引脚设置项
        chipRect.left=(width/3*2)/4;
        chipRect.right=(width/3*2)/4*3;
        chipRect.top=(int)(height*0.1);
        chipRect.bottom=(int)(height*0.9);
        pinLineColorStmtRect.left=width/3*2;
        pinLineColorStmtRect.right=width;

        int chipW=chipRect.right-chipRect.left;
        int chipH=chipRect.bottom-chipRect.top;

        // 未设置时，引脚线宽度取chip宽度的1/8
        if(pinLineWidth<1) pinLineWidth=chipW/8;
        if(pinLineColorWidth<1) pinLineColorWidth=(int)(pinLineWidth*1.5);
        if(chipOrientationFlagRadius <1) chipOrientationFlagRadius=chipW/16;

        // chip矩形区域变化，内嵌引脚占位
        chipRect.left+=pinLineWidth;
        chipRect.right-=pinLineWidth;

        paint.setTextSize(chipDescTextSize);
        paint.getTextBounds("8",0,1,temRect);
        chipInnerTextWidth=temRect.width();

        // 计算总行高
        int totalH=0;
        if(pinColorStmtItems!=null){
            // Each legend row adds one gap above its text, and one more gap goes below the last
            // row. Four rows with a gap of 8 and text height 17 give 40+68=108. With height 1000,
            // the top is (892/2.0+0.5) truncated, which is 446.
            totalH=pinStmtDesSpace*(pinColorStmtItems.size()+1);
            paint.setTextSize(pinLineColorDescTextSize);
            for(int i=0;i<pinColorStmtItems.size();i++){
                paint.getTextBounds(pinColorStmtItems.get(i).getDesc(),0,pinColorStmtItems.get(i).getDesc().length(),temRect);
                totalH+=temRect.height();
            }
            pinLineColorStmtRect.top=(int)((height-totalH)/2.0+0.5);
            pinLineColorStmtRect.bottom=pinLineColorStmtRect.top+totalH;
        }

        // 仅考虑左右相同长度，左右中间间距等高
        int len=(pinDescItems.size()/2+pinDescItems.size()%2);
        refreshPinLinePoints.clear();   // 重新收集需闪烁的引脚线
        for(int i=0;i<len;i++){
            leftPinNumPoints.get(i).x=chipRect.left;
            // Each row sits in the middle of an equal band. chipH 800 with 4 rows gives bands of
            // 200, so the rows are at top+100, 300, 500 and 700.
            leftPinNumPoints.get(i).y=(int)(chipRect.top+(float)chipH/(2.0f*len)*(2*i+1)+0.5f); // 标准间距*i+半标准间距
            rightPinNumPoints.get(i).x=chipRect.right-chipInnerTextWidth; // left&Right一个用于绘制文本
            rightPinNumPoints.get(i).y=leftPinNumPoints.get(i).y;

            // Only pins that are in ERROR state and were given a rectangle in initPinDescItems or
            // setPinDescInfo get a blink rectangle.
            PinDescInfo pinDescInfo=getPinDescInfo(i+1);
            if(pinDescInfo!=null && pinDescInfo.getPinState()==PIN_STATE_ERROR){
                Rect rect=animPinNumRectsSA.get(i+1);
                if(rect!=null){
                    rect.left=leftPinNumPoints.get(i).x-pinLineWidth;
                    rect.top=leftPinNumPoints.get(i).y-pinLineStrokeWidth/2-1;
                    rect.right=rect.left+pinLineWidth;
                    rect.bottom=rect.top+pinLineStrokeWidth+1;
                    refreshPinLinePoints.add(rect);
                }
            }
            // Right row i holds pin 2·len−i: with 8 pins, row 0 is pin 8 and row 3 is pin 5. With
            // 7 pins, row 0 looks up pin 8, finds none, and skips it.
            pinDescInfo=getPinDescInfo(leftPinNumPoints.size()+rightPinNumPoints.size()-i);
            if(pinDescInfo!=null && pinDescInfo.getPinState()==PIN_STATE_ERROR){
                Rect rect=animPinNumRectsSA.get(leftPinNumPoints.size()+rightPinNumPoints.size()-i);
                if(rect!=null){
                    rect.left=rightPinNumPoints.get(i).x+chipInnerTextWidth;
                    rect.top=rightPinNumPoints.get(i).y-pinLineStrokeWidth/2-1;
                    rect.right=rect.left+pinLineWidth;
                    rect.bottom=rect.top+pinLineStrokeWidth+1;
                    refreshPinLinePoints.add(rect);
                }
            }
        }

        // Full repaint now that the geometry is known, run on the thread that delivered the
        // callback.
        reDrawView();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 需要停止线程，以便内存回收
        isStop=true;
        FLog.log(TAG, "surfaceDestroyed");
    }

    /**
     * Public entry for a full repaint. It locks the whole surface on the calling thread.
     */
    public void reDrawView(){
        drawInitState();    // 直接绘制初始状态
    }

    /**
     * Loops on the shared executor until isStop. When isCanDraw is false it first blocks on
     * surfaceDrawThreadLock. A pending refresh request gives two full repaints one second apart.
     * If blink rectangles exist, it runs one blink cycle and sleeps three seconds; otherwise it
     * clears isCanDraw so the next pass blocks again. Interrupts are printed and the loop carries
     * on.
     */
    private void startDrawingThread() {
        // 循环绘制线程方法
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                while (!isStop) {
                    if(!isCanDraw){
                        synchronized (surfaceDrawThreadLock){
                            isDrawThreadNotify=false;
                            while(!isDrawThreadNotify){
                                try {
                                    surfaceDrawThreadLock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    if(isReqRefreshDraw){
                        drawInitState();
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        drawInitState();
                        try {
                            // 再次休眠
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        isReqRefreshDraw=false;
                    }
                    if(refreshPinLinePoints.size()>0){
                        drawRefreshState();
                        try {
                            Thread.sleep(3000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }else {
                        isCanDraw=false;
                    }

                }
                // 停止绘制
                FLog.log(TAG, "startDrawingThread, is stop:"+isStop);
            }
        });
    }

    private void drawInitState() {

        isDrawing=true;
        // lockCanvas returns null when the surface is not ready. Then nothing is drawn, but
        // isDrawing is still reset and any waiter is still notified.
        canvas = holder.lockCanvas();
        if(canvas!=null) {

            // 背景色
            paint.setColor(BG_COLOR);
            canvas.drawRect(0,0,getWidth(),getHeight(),paint);

            paint.setColor(CHIP_BG_COLOR);
            canvas.drawRect(chipRect,paint);

            // 芯片方向标记
            paint.setColor(Color.WHITE);
            // Centered on the top edge, so half of the dot lies above the chip body.
            canvas.drawCircle((chipRect.left+chipRect.width()/2), chipRect.top,chipOrientationFlagRadius,paint);

            paint.setTextSize(chipInnerTextSize);
            paint.getTextBounds(chipName,0,chipName.length(),temRect);
            // Label box: the name's bounds plus chipInnerTextMargin on every side, centered in the
            // chip, outlined with a 1 dp gray rounded stroke.
            temRectF.left=chipRect.left+(chipRect.width()-temRect.width())/2-chipInnerTextMargin;
            temRectF.right=temRectF.left+chipInnerTextMargin*2+temRect.width();
            temRectF.top=chipRect.top+(chipRect.height()-temRect.height())/2-chipInnerTextMargin;
            temRectF.bottom=temRectF.top+chipInnerTextMargin*2+temRect.height();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ScreenUtil.dp2px(1));
            paint.setColor(Color.GRAY);
            canvas.drawRoundRect(temRectF,ScreenUtil.dp2px(5),ScreenUtil.dp2px(5),paint);
            // The style must go back to FILL before text and later shapes, because the outline
            // left it at STROKE.
            paint.setStyle(Paint.Style.FILL);
            getDrawTextBasePosition(chipName,(int)temRectF.width(),temRect,temPoint,paint);
            canvas.drawText(chipName,temPoint.x+temRectF.left+ (temRectF.width()-temRect.width())/2.0f,
                                                temPoint.y+temRectF.top+(temRectF.height()-temRect.height())/2.0f, paint);

            // Each row draws left pin i+1 and right pin total−i, matching the numbering used for
            // the blink rectangles.
            for(int i=0;i<leftPinNumPoints.size();i++){
                drawChipDescInfo(canvas,paint,getPinDescInfo(i+1),leftPinNumPoints.get(i), true);
                drawChipDescInfo(canvas,paint,getPinDescInfo(leftPinNumPoints.size()+rightPinNumPoints.size()-i),rightPinNumPoints.get(i), false);
            }

            // 状态说明，颜色、详细信息
            paint.setStrokeWidth(pinLineStrokeWidth);
            paint.setTextSize(pinLineColorDescTextSize);
            int maxW=ScreenUtil.dp2px(pinLineColorStmtRect.right-pinLineColorStmtRect.left);

            int height=0;
            for(int i=0;i<pinColorStmtItems.size();i++){
                String text=pinColorStmtItems.get(i).getDesc();
                paint.getTextBounds(text,0,text.length(),temRect);
                paint.setColor(pinColorStmtItems.get(i).getColor());
                // The swatch sits at the vertical middle of its text row. height accumulates text
                // height plus gap per row, the same sum surfaceChanged used for the legend height.
                canvas.drawLine(pinLineColorStmtRect.left,pinLineColorStmtRect.top+temRect.height()/2.0f+pinStmtDesSpace+height,
                        pinLineColorStmtRect.left+pinLineColorWidth,pinLineColorStmtRect.top+temRect.height()/2.0f+pinStmtDesSpace+height,paint);
                // 文本
                Point basePoint=getDrawTextBasePosition(text,maxW,temRect,temPoint,paint);
                paint.setColor(PIN_DESC_TS_COLOR);
                canvas.drawText(text,pinLineColorStmtRect.left+pinLineColorWidth+ pinLineColorTextMarginLeft +basePoint.x
                        , pinLineColorStmtRect.top+basePoint.y+height+ pinStmtDesSpace,paint);
                height+=temRect.height()+ pinStmtDesSpace;
            }

            // Posting happens only inside the null check, because only a canvas that was actually
            // locked can be unlocked.
            holder.unlockCanvasAndPost(canvas); // 解除surface锁

        }
        isDrawing=false;

        // Hands-off signal for a thread waiting on surfaceLock; it is only sent when isReqWaiting
        // is set.
        if(isReqWaiting){
            synchronized (surfaceLock){
                isNotify=true;  // 通知等待方绘制结束
                surfaceLock.notify();
            }
        }
    }

    /**
     * Six back-to-back passes over the blink rectangles, alternating white and the legend's ERROR
     * color: white, error, white, error, white, error. The lines therefore end in their error
     * color. Each rectangle is locked on its own as a dirty region.
     */
    private void drawRefreshState() {

        isDrawing=true;
        int count=6;
        int color=0;
        while(count-->0){
            for(int i=0;i<refreshPinLinePoints.size();i++){
                canvas = holder.lockCanvas(refreshPinLinePoints.get(i));
                if(canvas!=null){
                    // A rectangle is painted only when its width equals refreshRectMax's. A locked
                    // canvas is still unlocked and posted otherwise.
                    if(refreshPinLinePoints.get(i).width()==refreshRectMax.width()){
                        paint.setColor(color!=0?getPinLineColor(PIN_STATE_ERROR):Color.WHITE);
                        canvas.drawRect(refreshPinLinePoints.get(i),paint);
                    }
                }
                if(canvas!=null)
                    holder.unlockCanvasAndPost(canvas); // 解除surface锁
            }
            color=(color+1)%2;
        }
        isDrawing=false;

        if(isReqWaiting){
            synchronized (surfaceLock){
                isNotify=true;  // 通知等待方绘制结束
                surfaceLock.notify();
            }
        }

    }

    /**
     * 公用方法，设置引脚状态颜色说明项
     */
    public void setPinLineColorDesc(List<PinLineColorDesc> list) {
        // null is ignored. Entries are copied into the existing list, so later changes to the
        // caller's list do not affect it. Legend placement is recomputed only in surfaceChanged,
        // and nothing is redrawn here, although pin line colors read this list at the next draw.
        if(list == null) {
            return;
        }
        pinColorStmtItems.clear();
        pinColorStmtItems.addAll(list);
    }

    /**
     * 公用方法，设置引脚描述信息
     */
    public void setPinDescInfo(List<PinDescInfo> items) {
        // null is ignored. Row points and blink rectangles are rebuilt for the new items; their
        // positions are computed in surfaceChanged.
        if(items == null) {
            return;
        }
        pinDescItems.clear();
        pinDescItems.addAll(items);
        leftPinNumPoints.clear();
        rightPinNumPoints.clear();
        int len=(pinDescItems.size()/2+pinDescItems.size()%2);
        for(int i=0;i<len;i++){
            leftPinNumPoints.add(new Point());
            rightPinNumPoints.add(new Point());
        }
        // Clearing drops the rectangles of pins no longer in ERROR. The new Rects stay empty until
        // surfaceChanged sizes them and adds them to the blink list.
        animPinNumRectsSA.clear();
        for(int i=0;i<pinDescItems.size();i++){
            if(pinDescItems.get(i).getPinState()==PIN_STATE_ERROR){
                animPinNumRectsSA.put(pinDescItems.get(i).getPinNo(),new Rect());
            }
        }
    }

    public String getChipName() {
        return chipName;
    }

    /**
     * Only assigns. A null name makes drawInitState throw when it measures the name.
     */
    public void setChipName(String chipName) {
        this.chipName = chipName;
    }

    /**
     * Legend entry. state is the key getPinLineColor matches, color paints both the swatch and the
     * pin lines, and desc is measured and drawn as the legend text.
     */
    public static class PinLineColorDesc{
        private int state;
        private int color;
        private String desc;
        public PinLineColorDesc(int state,int color,String desc){
            this.state=state;
            this.color=color;
            this.desc=desc;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * One pin. pinNo decides its row and side, pinState its line color and whether it blinks, and
     * isNot adds an overline. drawChipDescInfo reads the isNot field directly.
     */
    public static class PinDescInfo {

        private int pinNo;  // 引脚号
        private int pinState;   // 引脚状态
        private boolean isNot;  // 特殊标记
        private String pinDesc;  // 引脚描述

        public PinDescInfo(int pinNo, int pinState, String pinDesc,boolean isNot) {
            this.pinNo=pinNo;
            this.pinState=pinState;
            this.pinDesc=pinDesc;
            this.isNot=isNot;
        }

        public int getPinNo() {
            return pinNo;
        }

        public void setPinNo(int pinNo) {
            this.pinNo = pinNo;
        }

        public int getPinState() {
            return pinState;
        }

        public void setPinState(int pinState) {
            this.pinState = pinState;
        }

        public String getPinDesc() {
            return pinDesc;
        }

        public void setPinDesc(String pinDesc) {
            this.pinDesc = pinDesc;
        }

        public boolean isNot() {
            return isNot;
        }

        public void setNot(boolean not) {
            isNot = not;
        }
    }

}
