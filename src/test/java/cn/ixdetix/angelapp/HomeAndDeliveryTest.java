/*
 * Drives Home and the locker delivery screen against the local server. Each test starts logged in
 * at fixed coordinates, so Home's request for nearby cabinets and waiting orders has a position.
 * Home's rows are HashMaps in a ListView, found by key with rowOf. SendBoxActivity reads the
 * cabinet code, name and type from MyApplication; sendBox sets these before building the screen
 * and waits until the box counts arrive. A delivery occupies a box on the server, which the next
 * SendBox for that cabinet shows. MapDistance is checked directly against figures worked out by
 * hand.
 */
package cn.ixdetix.angelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixdetix.angelapp.activity.HomeActivity;
import cn.ixdetix.angelapp.activity.OrderInfoActivity;
import cn.ixdetix.angelapp.activity.PersonActivity;
import cn.ixdetix.angelapp.activity.SendBoxActivity;
import cn.ixdetix.angelapp.activity.SettingActivity;
import cn.ixdetix.angelapp.object.SendExpressDetailInfo;
import cn.ixdetix.angelapp.util.MapDistance;
import com.zxing.activity.CaptureActivity;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 and 5: Home, and delivering a parcel into a locker. */
public class HomeAndDeliveryTest extends AppTestBase {

    @Before
    public void courierAtCabinetOne() {
        loggedIn("13800000001", "审核通过", 0);
        app().setLat("30.5728");
        app().setLng("104.0668");
    }

    private static HomeActivity home(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ListView list = home.findViewById(R.id.lv_homeId);
        // Waits for at least two rows. When the intent carries a data extra the first row is the
        // passed result, so the wait also covers rows from the server.
        waitFor("nearby rows", () -> list.getAdapter().getCount() > 1);
        return home;
    }

    private static int rowOf(ListView list, String key, String value) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (value.equals(((HashMap<?, ?>) list.getAdapter().getItem(i)).get(key))) {
                return i;
            }
        }
        // Throws instead of returning -1, so a missing row fails with its value in the message.
        throw new AssertionError(value + " not listed");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsThePassedResultAndTheNearbyWaitingSends() {
        Intent intent = new Intent(app(), HomeActivity.class).putExtra("data", "派件成功！").putExtra("number", "订单:YT1");
        HomeActivity home = home(intent);
        ListView list = home.findViewById(R.id.lv_homeId);
        View result = list.getAdapter().getView(0, null, list);
        assertEquals("派件成功！", text(result, R.id.tv_messageId));
        assertEquals("订单:YT1", text(result, R.id.tv_numberId));
        // Cabinet rows are found by their title and order rows by their seCode, so the positions
        // the server gives don't matter.
        View cabinet = list.getAdapter().getView(rowOf(list, "title", "幸福里快递柜"), null, list);
        assertEquals("示例市示例区幸福路6号", text(cabinet, R.id.tv_addressId_home));
        assertEquals("待揽件：2个", text(cabinet, R.id.tv_numId_home));
        View order = list.getAdapter().getView(rowOf(list, "seCode", "SE20261204"), null, list);
        assertEquals("订单：SE20261204", text(order, R.id.tv_rtitleId_home));
        // The distance label depends on the coordinates set in the @Before method.
        assertEquals("距离：962米", text(order, R.id.tv_disance_home));
        assertEquals("2026/12/16 15:00", text(order, R.id.tv_time_home));

        home.findViewById(R.id.iv_personcenterId_home).performClick();
        assertEquals(PersonActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.iv_settingId_home).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOrderRowOpensOrderInfoWithItsDetail() {
        HomeActivity home = home(new Intent(app(), HomeActivity.class));
        ListView list = home.findViewById(R.id.lv_homeId);
        int row = rowOf(list, "seCode", "SE20261204");
        // The row view, position and id passed all belong to the found row, as a real tap would
        // give them.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent started = waitForStarted(home, OrderInfoActivity.class);
        SendExpressDetailInfo detail = started.getExtras().getParcelable("SendExpressDetail");
        assertEquals("SE20261204", detail.getSeCode());
        assertEquals("张三", detail.getSenderName());
        assertEquals("13900000001", detail.getSenderPhone());
        // A field absent from the server's order comes through as the text "null".
        assertEquals("null", detail.getWeight());

        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, started).setup().get();
        assertEquals("张三", ((TextView) info.findViewById(R.id.id_sender)).getText().toString());
        // OrderInfo shows that "null" weight as empty text.
        assertEquals("", ((TextView) info.findViewById(R.id.id_weight)).getText().toString());
    }

    @Test
    public void aScannedCabinetOpensSendBoxForIt() {
        HomeActivity home = home(new Intent(app(), HomeActivity.class));
        home.findViewById(R.id.layout_scanId_home).performClick();
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "0000000000"));
        // An unknown cabinet code gets a not-found toast from the server.
        waitForToast("柜子不存在");

        // The same scan intent is answered again, this time with a known code.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "1000000002"));
        waitForStarted(home, SendBoxActivity.class);
        // The cabinet name, code and type the server returns for that code are stored in
        // MyApplication.
        assertEquals("幸福里快递柜", app().getCabinetName());
        assertEquals("1000000002", app().getCabinetCode());
        assertEquals("1", app().getCabinetType());
    }

    private static SendBoxActivity sendBox(String cabinetCode, String cabinetName) {
        // SendBox takes its cabinet from these fields, so they must be set before the activity is
        // built.
        app().setCabinetCode(cabinetCode);
        app().setCabinetName(cabinetName);
        app().setCabinetType("1");
        SendBoxActivity box = Robolectric.buildActivity(SendBoxActivity.class).setup().get();
        TextView mid = box.findViewById(R.id.tv_midBoxNum);
        // The middle-box label becomes a "(剩余" count once the server's answer is in; counts read
        // before then would be wrong.
        waitFor("box counts", () -> mid.getText().toString().startsWith("(剩余"));
        return box;
    }

    private static int count(Activity box, int id) {
        // Keeps only the digits of the label, so a count written inside text reads as its number.
        // A label with no digits makes parseInt throw.
        return Integer.parseInt(((TextView) box.findViewById(id)).getText().toString().replaceAll("\\D", ""));
    }

    private static void type(EditText field, String text) {
        // Appends one character at a time, so the field's listeners see each keystroke as its own
        // edit, as when a person types.
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    @Test
    public void aParcelIsDeliveredIntoAFreeBoxAndHomeSaysSo() {
        SendBoxActivity box = sendBox("1000000001", "光明小区快递柜");
        assertEquals("光明小区快递柜", ((TextView) box.findViewById(R.id.id_depositAddr)).getText().toString());
        // The middle-box count before delivery, compared below with the next screen's count.
        int before = count(box, R.id.tv_midBoxNum);
        assertTrue(before > 0);
        box.findViewById(R.id.iv_middlebox_sendbox).performClick();
        EditText phone = box.findViewById(R.id.et_phoneNum_SendBox);
        EditText again = box.findViewById(R.id.et_phoneNumAgn_SendBox);
        type(phone, "13712345678");
        type(again, "13712345678");
        // Typed digits are grouped four, four and three, with a separator inserted after the
        // fourth and the eighth digit.
        assertEquals("1371—2345—678", phone.getText().toString());
        // The waybill is built from the clock so repeated runs don't reuse one.
        String waybill = "YT" + System.nanoTime() % 1000000000L;
        ((EditText) box.findViewById(R.id.et_carryNumId_SendBox)).setText(waybill);
        box.findViewById(R.id.iv_selectokId_Sendbox).performClick();
        Dialog dialog = waitForDialog(R.id.tv_messageNameId);
        // Only the ending is fixed, because the box number comes from whichever box the server
        // opens.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_messageNameId)).getText().toString().endsWith("号箱已打开，请投递"));
        dialog.findViewById(R.id.btn_openId).performClick();
        Intent home = waitForStarted(box, HomeActivity.class);
        assertEquals("派件成功！", home.getStringExtra("data"));
        // Home gets the result message, and the waybill inside the number extra.
        assertEquals("订单:" + waybill, home.getStringExtra("number"));

        SendBoxActivity next = sendBox("1000000001", "光明小区快递柜");
        // The delivered parcel keeps one middle box taken, so a fresh screen for the same cabinet
        // counts one fewer.
        assertEquals(before - 1, count(next, R.id.tv_midBoxNum));
        // Back on SendBox starts Home.
        next.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(HomeActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());

        // a cabinet of type 4 shows no sizes: any free box is opened
        app().setCabinetType("4");
        // The cabinet code and name are still those set by sendBox above; only the type changes.
        SendBoxActivity any = Robolectric.buildActivity(SendBoxActivity.class).setup().get();
        assertEquals(View.GONE, any.findViewById(R.id.layout_sendBoxId).getVisibility());
        type(any.findViewById(R.id.et_phoneNum_SendBox), "13712345678");
        type(any.findViewById(R.id.et_phoneNumAgn_SendBox), "13712345678");
        ((EditText) any.findViewById(R.id.et_carryNumId_SendBox)).setText(waybill + "4");
        any.findViewById(R.id.iv_selectokId_Sendbox).performClick();
        // Success is seen as any dialog newer than the first delivery's, reached without picking a
        // size.
        waitFor("the box of any size", () -> ShadowDialog.getLatestDialog() != dialog);
    }

    private static int image(Activity a, int id) {
        // Returns the resource id the ImageButton's drawable was loaded from, so box images can be
        // compared with R.drawable ids.
        return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sendBoxRefusalsAndBoxStates() {
        SendBoxActivity box = sendBox("1000000002", "幸福里快递柜");
        // This cabinet has no free small boxes.
        assertEquals(0, count(box, R.id.tv_smallBoxNum));
        int mid = count(box, R.id.tv_midBoxNum);
        // Before any choice, middle shows its 1 image while small and big show their 3 images.
        assertEquals(R.drawable.zhongxiangzi1, image(box, R.id.iv_middlebox_sendbox));
        assertEquals(R.drawable.xiaoxiangzi3, image(box, R.id.iv_smallbox_sendbox));
        assertEquals(R.drawable.daxiangzi3, image(box, R.id.iv_bigbox_sendbox));
        box.findViewById(R.id.iv_middlebox_sendbox).performClick();
        assertEquals(R.drawable.zhongxiangzi2, image(box, R.id.iv_middlebox_sendbox));
        // Choosing middle switches it to its 2 image and takes one off its shown count.
        assertEquals(mid - 1, count(box, R.id.tv_midBoxNum));
        box.findViewById(R.id.iv_smallbox_sendbox).performClick();
        assertEquals(R.drawable.zhongxiangzi1, image(box, R.id.iv_middlebox_sendbox));
        // Choosing small, which has none free, puts middle back to its 1 image while small keeps
        // its 3 image.
        assertEquals(R.drawable.xiaoxiangzi3, image(box, R.id.iv_smallbox_sendbox));

        EditText phone = box.findViewById(R.id.et_phoneNum_SendBox);
        EditText again = box.findViewById(R.id.et_phoneNumAgn_SendBox);
        EditText waybill = box.findViewById(R.id.et_carryNumId_SendBox);
        View ok = box.findViewById(R.id.iv_selectokId_Sendbox);
        ok.performClick();
        // The checks run in a fixed order: empty phone, bad number, the two phones differing,
        // empty waybill, Chinese in the waybill, then the chosen size. Each one is fixed in turn
        // to reach the next.
        assertEquals("请输入收件人手机号", toast());
        type(phone, "1371");
        // After four digits the field holds "1371" with the separator at index 4, so deleting from
        // index 4 to 5 removes just the separator.
        phone.getText().delete(4, 5); // the inserted separator can be deleted
        assertEquals("1371", phone.getText().toString());
        phone.setText("12345678901");
        ok.performClick();
        assertEquals("手机号输入错误", toast());
        phone.setText("13712345678");
        again.setText("13712345679");
        ok.performClick();
        assertEquals("您两次输入的手机号不一致", toast());
        again.setText("13712345678");
        ok.performClick();
        assertEquals("请输入运单号", toast());
        waybill.setText("YT单号123");
        ok.performClick();
        assertEquals("运单号不能包含汉字", toast());
        waybill.setText("YT99887766");
        ok.performClick(); // the small size chosen last has no free box
        assertEquals("您所选择的箱子型号没有可用箱子", toast());
        // Runs whatever is still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backTwiceWithinASecondExits() {
        HomeActivity home = home(new Intent(app(), HomeActivity.class));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the press-again toast.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", toast());
        assertFalse(home.isFinishing());
        // Presses come at 0, 1500 and 2000 ms. The 1500 ms gap is over a second, so the second
        // press doesn't exit; the 500 ms gap before the third does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void mapDistanceMatchesDistancesWorkedOutByHand() {
        // 0.01 degree of latitude: 6378137 m * pi / 180 * 0.01 = 1113.1949 m, to four decimals
        assertEquals(1113.1949, MapDistance.getGPS_distance(0, 0, 0.01, 0), 0.0);
        // A delta of 0.0 demands exact equality with the four-decimal figure. At the equator, 0.01
        // degree of longitude gives the same 1113.1949 m as 0.01 degree of latitude.
        assertEquals(1113.1949, MapDistance.getGPS_distance(0, 0, 0, 0.01), 0.0);
        // one degree of longitude on the 30th parallel: cos(30) shortens it to about 96405.2 m
        assertEquals(96405.2011, MapDistance.getGPS_distance(30, 104, 30, 105), 0.0);
        // Identical points give zero.
        assertEquals(0, MapDistance.getGPS_distance(30.5, 104.1, 30.5, 104.1), 0.0);
    }
}
