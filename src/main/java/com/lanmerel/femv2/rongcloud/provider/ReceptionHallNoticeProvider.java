/*
 * Renders a custom chat item for a customer-reception notice, and lets a seller claim the customer
 * by tapping it. When binding, the title and background show whether the notice is still open, and
 * the notice's queued messages are flattened into one text block. A tap on an open notice shows a
 * progress dialog, then sends the queued messages, the customer and the seller's unionId to the
 * server as JSON. On a SUCCESS code it closes the conversation screen and posts an EventBus event
 * with the customer id. The single progress dialog is held in a field shared by the click, success
 * and error paths.
 */
package com.lanmerel.femv2.rongcloud.provider;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.tech.MyConversationActivity;
import com.lanmerel.femv2.rongcloud.TechCircleAction;
import com.lanmerel.femv2.rongcloud.bean.FileMsgBean;
import com.lanmerel.femv2.rongcloud.bean.MsgItem;
import com.lanmerel.femv2.rongcloud.bean.SaleReceptionSuccessfulSessionBean;
import com.lanmerel.femv2.rongcloud.bean.StartReceptionServiceBean;
import com.lanmerel.femv2.rongcloud.message.CustomerReceptionMsg;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.RongYunUserInfoManager;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServerHttp;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceptionHallNoticeProvider extends BaseMessageItemProvider<CustomerReceptionMsg> {
    private static final String TAG = "ReceptionHallNoticeProvider";
    /**
     * Turns on read state and portrait display for these items in the base provider's config.
     */
    public ReceptionHallNoticeProvider()
    {
        mConfig.showReadState = true;
        mConfig.showPortrait = true;
    }

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        int layoutResId = R.layout.reception_hall_notice_msg_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, null);
        ViewHolder viewHolder = new ViewHolder(parent.getContext(), view);
        TextView titleView = view.findViewById(R.id.tv_title);
        // Saves the title's original text colors as a tag keyed by the title id, so a recycled
        // view that was painted with the received color can be restored later in bind.
        titleView.setTag(R.id.tv_title, titleView.getTextColors());
        return viewHolder;
    }


    @Override
    protected void bindMessageContentViewHolder(ViewHolder viewHolder, ViewHolder viewHolder1, CustomerReceptionMsg customerReceptionMsg, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        TextView title = viewHolder.getView(R.id.tv_title);
        TextView content = viewHolder.getView(R.id.tv_msg);
        LinearLayout cl_notic_msg = viewHolder.getView(R.id.cl_notic_msg);
        try{
            // A notice marked INVALID has already been received: the title names the customer, or
            // is empty when there is no customer, and uses the ripple color and the focus
            // background.
            if (customerReceptionMsg.getValid() == TechCircleAction.ReceptionStatus.INVALID.getValue()) {
                String tip = viewHolder.getContext().getString(R.string.String_user_has_been_received, customerReceptionMsg.getYhUser() != null ? customerReceptionMsg.getYhUser().getName() : "");
                title.setText(tip);
                title.setTextColor(viewHolder.getContext().getColor(R.color.colorRipple));
                cl_notic_msg.setBackground(viewHolder.getContext().getDrawable(R.drawable.rong_fast_trans_item_bg_focus));
            }else {
                // Open notices put back the color saved at view creation, so a holder reused from
                // a received notice does not keep the ripple color.
                title.setTextColor((ColorStateList) title.getTag(R.id.tv_title));
                if (customerReceptionMsg.getYhUser() != null) {
                    String tip = viewHolder.getContext().getString(R.string.String_waiting_for_your_response, customerReceptionMsg.getYhUser().getName());
                    title.setText(tip);
                    cl_notic_msg.setBackground(viewHolder.getContext().getDrawable(R.drawable.rong_fast_trans_item_bg_normal));
                }
            }
            // Builds one line per queued message: image, sight and HQVC items become their
            // bracketed type tag, text items their content, and file items their bracketed file
            // name; any other type is skipped. For example, a text item "hi" followed by a file
            // named a.pdf gives "hi\n[a.pdf]\n".
            StringBuilder sb = new StringBuilder();
            if (customerReceptionMsg.getMsgs() != null && customerReceptionMsg.getMsgs().size() > 0) {
                for (MsgItem item : customerReceptionMsg.getMsgs()) {
                    if ("RC:ImgMsg".equals(item.getType())) {
                        sb.append("[RC:ImgMsg]");
                        sb.append("\n");
                    }else if ("RC:SightMsg".equals(item.getType())) {
                        sb.append("[RC:SightMsg]");
                        sb.append("\n");
                    }else if ("RC:TxtMsg".equals(item.getType())) {
                        sb.append(item.getContent());
                        sb.append("\n");
                    }
                    else if ("RC:FileMsg".equals(item.getType())) {
                        // The content of a file item is cast to FileMsgBean; if the cast or any
                        // step above throws, the exception is printed and the content view keeps
                        // its old text.
                        FileMsgBean child = (FileMsgBean) item.getContent();
                        sb.append("["+child.getName() + "]");
                        sb.append("\n");
                    }
                    else if ("RC:HQVCMsg".equals(item.getType())) {
                        sb.append("[RC:HQVCMsg]");
                        sb.append("\n");
                    }
                }
            }
            content.setText(sb.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Spannable getSummarySpannable(Context context, CustomerReceptionMsg customerReceptionMsg) {
        return null;
    }

    @Override
    protected boolean onItemClick(ViewHolder holder, CustomerReceptionMsg data, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // Only VALID notices react to a tap. The context is cast to MyConversationActivity, so
        // this provider must be used inside that activity.
        if (data.getValid() == TechCircleAction.ReceptionStatus.VALID.getValue()) {
            showProcessState((MyConversationActivity)holder.getContext(),  holder.getContext().getString(R.string.String_reception_in_progress));
            StartReceptionServiceBean serviceBean = new StartReceptionServiceBean();
            // Messages are copied only when the list is non-empty; the customer is always copied,
            // even when null.
            if (data.getMsgs() != null && data.getMsgs().size() > 0) {
                serviceBean.setMsgs(data.getMsgs());
            }
            serviceBean.setYhUser(data.getYhUser());
            RongYunUserInfoManager manager = RongYunUserInfoManager.getInstance(holder.getContext());
            // The seller id is set only when stored user info has a non-empty unionId; a JSON
            // error here is rethrown unchecked.
            if (manager.isUserInfoExists()) {
                JSONObject userInfo = manager.getUserInfoJSONObject();
                try {
                    if (userInfo.has("unionId")) {
                        if (!TextUtils.isEmpty( userInfo.getString("unionId")))
                            serviceBean.setSellerId((String) userInfo.get("unionId"));
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }


            // The request body is the Gson JSON of the bean; each callback first dismisses the
            // progress dialog.
            RongYunServerHttp.getInstance().notifySystemStartReceptionService(new Gson().toJson(serviceBean), new IRSHttpReqCallback() {
                @Override
                public void onResult(Object result) {
                    dismissProcessState();
                    try {
                        JSONObject json = (JSONObject)result;
                        boolean state = false;
                        // A result counts as success only when it has a code field equal to
                        // "SUCCESS"; any other result just closes the dialog.
                        if (json.has("code")) {
                            if (json.getString("code").equals("SUCCESS")) {
                                state = true;
                            }
                        }

                        if (state) {
                            if (holder.getContext() instanceof MyConversationActivity) {
                                MyConversationActivity myConversationActivity = (MyConversationActivity) holder.getContext();
                                myConversationActivity.finish();
                            }
                            SaleReceptionSuccessfulSessionBean sessionBean = new SaleReceptionSuccessfulSessionBean();
                            // Reads the customer id, so a successful claim expects the notice to
                            // carry a customer.
                            sessionBean.setData(data.getYhUser().getId());
                            EventBus.getDefault().post(sessionBean);
                        }

                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onError(String msg) {
                    dismissProcessState();
                    // Shows the server's message in a dialog titled with the tip string; either
                    // button only dismisses it.
                    YesNoDlg dialog = new YesNoDlg(holder.getContext());
                    dialog.setTitle(holder.getContext().getString(R.string.tip));
                    dialog.show();
                    dialog.setMsg(msg);
                    dialog.setBtnTitles(holder.getContext().getString(R.string.OK), holder.getContext().getString(R.string.close));
                    dialog.setCallback(new IDlgBtnSelCallback() {
                        @Override
                        public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                            dialog.dismiss();
                        }
                    });
                }

            });
        }
        // Returns false whether or not a request was sent.
        return false;
    }

    @Override
    protected boolean onItemLongClick(ViewHolder holder, CustomerReceptionMsg data, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        return super.onItemLongClick(holder, data, uiMessage, position, list, listener);
    }
    /**
     * One progress dialog per provider instance; it is created on first show and cleared after
     * dismissal.
     */
    private BusinessStateDlg stateDlg;
    //state show
    public void showProcessState(Context context, String msg){
        // The dialog is built with the context of the first show after it was last cleared; later
        // calls only update its text and show it if hidden.
        if (stateDlg == null) {
            stateDlg = new BusinessStateDlg(context);
        }
        stateDlg.setMessage(msg);
        if (!stateDlg.isShowing()) {
            stateDlg.show();
        }
    }

    public boolean isStateDlgShowing(){
        if (stateDlg != null) {
            if (stateDlg.isShowing())
                return true;
        }
        return false;
    }

    /**
     * The field is cleared only when the dialog was showing, so the next show builds a fresh
     * dialog; failures while dismissing are printed and ignored.
     */
    public void dismissProcessState(){
        try{
            if (stateDlg != null) {
                if (stateDlg.isShowing()) {
                    stateDlg.dismiss();
                    stateDlg = null;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // This provider draws only CustomerReceptionMsg content.
        return messageContent instanceof CustomerReceptionMsg;
    }
}
