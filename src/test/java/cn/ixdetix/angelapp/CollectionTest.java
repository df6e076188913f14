/*
 * Drives the order, fill-message, reject and collect-state screens against the local server. Each
 * step builds an activity from the intent the previous screen started, clicks its views, and waits
 * for the toast, dialog or next start. The server keeps state between tests, so each test uses its
 * own seCode and sender phone, and waybills are built from the clock. Once collected, an order
 * can't be opened again, and a rejected order drops out of Home. Local input checks toast at once
 * and are read with toast(); server answers are awaited with waitForToast.
 */
package cn.ixdetix.angelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixdetix.angelapp.activity.CollectStateActivity1;
import cn.ixdetix.angelapp.activity.CollectionActivity;
import cn.ixdetix.angelapp.activity.CollectiMessageActivity;
import cn.ixdetix.angelapp.activity.FillMsgActivity;
import cn.ixdetix.angelapp.activity.HomeActivity;
import cn.ixdetix.angelapp.activity.OrderInfoActivity;
import cn.ixdetix.angelapp.activity.RejectActivity;
import cn.ixdetix.angelapp.object.SendExpressDetailInfo;

import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6 to 8: collecting a sender's parcel, rejecting it, and the collection screens. */
public class CollectionTest extends AppTestBase {

    @Before
    public void courier() {
        loggedIn("13800000001", "审核通过", 0);
    }

    private static Intent order(String seCode, String senderPhone) throws Exception {
        // The detail is built from JSON and passed as a parcelable under the key that both order
        // screens read.
        JSONObject data = new JSONObject().put("seCode", seCode).put("senderPhone", senderPhone).put("senderName", "张三");
        return new Intent(app(), OrderInfoActivity.class).putExtra("SendExpressDetail", new SendExpressDetailInfo(data));
    }

    /** OrderInfo's open box, then FillMsg with the waybill and fee confirmed. */
    private static FillMsgActivity fillAndConfirm(String seCode, String senderPhone, String fee) throws Exception {
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, order(seCode, senderPhone)).setup().get();
        info.findViewById(R.id.iv_openboxId_Orderinfo).performClick();
        Intent fill = waitForStarted(info, FillMsgActivity.class);
        // The open-box toast is already showing when the start is seen, so it is read without
        // waiting.
        assertEquals("开箱成功", toast());
        FillMsgActivity msg = Robolectric.buildActivity(FillMsgActivity.class, fill).setup().get();
        // The seCode is carried over from OrderInfo. The waybill set next is ZT plus up to nine
        // digits of the nanosecond clock, so runs don't reuse one.
        assertEquals(seCode, ((TextView) msg.findViewById(R.id.id_orderNum)).getText().toString());
        ((EditText) msg.findViewById(R.id.et_carryNumId_FillMsg)).setText("ZT" + System.nanoTime() % 1000000000L);
        ((EditText) msg.findViewById(R.id.edInputChargeId_fill_msg)).setText(fee);
        msg.findViewById(R.id.iv_openboxId_FillMsg).performClick();
        // Accepts the fee in the confirm dialog raised by the open-box click.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_okId_dialog).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the fee can't be confirmed twice
        return msg;
    }

    @Test
    public void aPaidCollectionEndsHome() throws Exception {
        FillMsgActivity msg = fillAndConfirm("SE20261201", "13900000001", "12.5");
        Intent home = waitForStarted(msg, HomeActivity.class);
        // Home gets the result message and the seCode as extras, and shows them as its first row.
        assertEquals("揽件成功！", home.getStringExtra("data"));
        assertEquals("SE20261201", home.getStringExtra("number"));
        assertEquals("收费成功", toast());

        // the parcel has left its box: the order can't be opened again
        OrderInfoActivity again = Robolectric.buildActivity(OrderInfoActivity.class, order("SE20261201", "13900000001")).setup().get();
        again.findViewById(R.id.iv_openboxId_Orderinfo).performClick();
        waitForToast("开箱失败");
    }

    @Test
    public void aSenderShortOfMoneyIsRejected() throws Exception {
        // Same flow as the paid case, but for this sender and a fee of 5 the server's answer
        // starts RejectActivity instead of Home.
        FillMsgActivity msg = fillAndConfirm("SE20261202", "13900000002", "5");
        Intent reject = waitForStarted(msg, RejectActivity.class);
        assertEquals("SE20261202", reject.getStringExtra("seCode"));

        RejectActivity rejectActivity = Robolectric.buildActivity(RejectActivity.class, reject).setup().get();
        // Rejecting passes on to Home with the rejection message and the same seCode.
        rejectActivity.findViewById(R.id.iv_rejectId_collectstate2).performClick();
        Intent home = waitForStarted(rejectActivity, HomeActivity.class);
        assertEquals("运费不足，已拒收！", home.getStringExtra("data"));
        assertEquals("SE20261202", home.getStringExtra("number"));
        waitForToast("开箱成功");

        // no longer waiting on the server: Home lists it no more
        app().setLat("30.5728");
        app().setLng("104.0668");
        // Home's nearby list needs the courier position set just above; these coordinates match
        // those used in HomeAndDeliveryTest.
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = homeActivity.findViewById(R.id.lv_homeId);
        // Waits for at least one row, so the loop below checks a filled list and not an empty one.
        waitFor("nearby rows", () -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a HashMap, and no row's seCode may be the rejected one.
            assertTrue(!"SE20261202".equals(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("seCode")));
        }
    }

    @Test
    public void collectStateCountsDownOpensTheBoxAndCalls() {
        Robolectric.buildActivity(CollectStateActivity1.class).setup().get().finish(); // left at once: no dialog
        CollectStateActivity1 state = Robolectric.buildActivity(CollectStateActivity1.class).setup().get();
        TextView minutes = state.findViewById(R.id.tv_minuteId_time);
        TextView seconds = state.findViewById(R.id.tv_secondId_time);
        // The clock moves only through idleFor. One second after start the screen shows 4 minutes
        // 59 seconds, so the countdown starts at five minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("4分59秒", minutes.getText() + "" + seconds.getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        // After 60 seconds in all, the seconds read 00, padded to two digits.
        assertEquals("4分00秒", minutes.getText() + "" + seconds.getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(239));
        // After 299 seconds in all, one second is left.
        assertEquals("0分01秒", minutes.getText() + "" + seconds.getText());

        state.findViewById(R.id.layout_phoneId).performClick();
        // The phone row starts an ACTION_CALL intent to a fixed tel: URI.
        Intent call = shadowOf(state).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getDataString());
        state.findViewById(R.id.btn_backHomeId).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(state).getNextStartedActivity().getComponent().getClassName());

        Dialog dialog = waitForDialog(R.id.btn_openId);
        // The dialog's context wraps an activity, so its base context ties the dialog to this
        // screen rather than to the one finished at once above.
        assertEquals(state, ((ContextWrapper) dialog.getContext()).getBaseContext());
        dialog.findViewById(R.id.btn_openId).performClick();
        Intent home = shadowOf(state).getNextStartedActivity();
        // The open button starts Home with the success message as the data extra.
        assertEquals("客户揽件操作成功", home.getStringExtra("data"));
        assertEquals("开箱成功文化宫快递柜3号箱已打开", waitForToast("开箱成功"));
        // Only one dialog was shown in the whole test, so the screen finished at once above never
        // raised one of its own.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void collectionRowOpensItsMessage() {
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        collection.findViewById(R.id.layout_collectMessageId).performClick();
        assertEquals(CollectiMessageActivity.class.getName(), shadowOf(collection).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks the scan row, takes the intent started for a result, and answers it with RESULT_OK
     * and the code under "result", as the scanner would.
     */
    private static void scan(Activity activity, String code) {
        activity.findViewById(R.id.layout_scanId_FillMsg).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));
    }

    @Test
    public void fillMsgRefusalsAndFeeTrimming() throws Exception {
        // The order intent is retargeted to FillMsgActivity and keeps its detail extra, so FillMsg
        // is tested without going through OrderInfo.
        Intent intent = order("SE20261203", "13900000099").setClass(app(), FillMsgActivity.class);
        FillMsgActivity msg = Robolectric.buildActivity(FillMsgActivity.class, intent).setup().get();
        EditText waybill = msg.findViewById(R.id.et_carryNumId_FillMsg);
        EditText fee = msg.findViewById(R.id.edInputChargeId_fill_msg);
        msg.findViewById(R.id.iv_openboxId_FillMsg).performClick();
        // With both fields empty, the check fails before any request is made.
        assertEquals("运单号或运费不能为空", toast());

        scan(msg, "ZT单号1");
        // A waybill holding Chinese characters is refused locally, so its toast is already
        // showing.
        assertEquals("运单号中不能包含汉字", toast());
        scan(msg, "Z1");
        // A two-character waybill goes to the server; the answer arrives later and names the 6 to
        // 20 length rule.
        assertTrue(waitForToast("00013").contains("6到20位"));
        scan(msg, "ZT20261217");
        waitForToast("该运单号有效");
        // The accepted code ends up in the waybill field.
        assertEquals("ZT20261217", waybill.getText().toString());

        // Each pair is an input and the amount the dialog should show. Digits past two decimals
        // are dropped (12.345 shows 12.34), one decimal stays, and a trailing point is removed
        // (12. shows 12).
        String[][] trims = {{"12.345", "12.34"}, {"12.3", "12.3"}, {"12.", "12"}, {"12", "12"}};
        for (String[] trim : trims) {
            fee.setText(trim[0]);
            msg.findViewById(R.id.iv_openboxId_FillMsg).performClick();
            TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.tv_chargeDialogId);
            assertEquals("确定向业主收取" + trim[1] + "元？", question.getText().toString());
            // Cancelling leaves the screen ready for the next amount.
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancelId_dialog).performClick();
        }
        msg.findViewById(R.id.iv_openboxId_FillMsg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_okId_dialog).performClick();
        // Confirming the last amount sends the charge, and the server finds no account for this
        // sender phone.
        waitForToast("没有该账户");
    }

    @Test
    public void orderInfoRefusals() throws Exception {
        // The sender phone is the literal text "null", the form an absent field takes in
        // SendExpressDetailInfo. OrderInfo refuses it before making any request.
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, order("SE20261203", "null")).setup().get();
        info.findViewById(R.id.iv_openboxId_Orderinfo).performClick();
        assertEquals("不能获得发件人电话信息", toast());
        // An empty seCode is also refused locally.
        info = Robolectric.buildActivity(OrderInfoActivity.class, order("", "13900000003")).setup().get();
        info.findViewById(R.id.iv_openboxId_Orderinfo).performClick();
        assertEquals("运单号不能为空", toast());
        info = Robolectric.buildActivity(OrderInfoActivity.class, order("SE00000000", "13900000003")).setup().get();
        info.findViewById(R.id.iv_openboxId_Orderinfo).performClick();
        // A well-formed but unknown seCode goes to the server, and its refusal arrives later.
        assertEquals("开箱失败订单不存在", waitForToast("开箱失败"));
        // The account is cleared after the screen is built, which shows it is read at click time.
        app().setAccount(null);
        info.findViewById(R.id.iv_openboxId_Orderinfo).performClick();
        assertEquals("未能获得账户信息", toast());
    }
}
