/*
 * Robolectric tests for the account screens: the person centre, courier authentication with its
 * image upload, the my-shop cabinet list, withdrawals, and creating and changing the pay password.
 * Each test first calls loggedIn from AppTestBase to set the session. It then drives views by id
 * with clicks and text, and checks toasts, started activities and, for uploads, the files in the
 * stub-uploads directory. Server answers arrive asynchronously, so those results are awaited with
 * waitFor, waitForToast and waitForDialog rather than checked right after a click.
 */
package cn.ixdetix.angelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.ixdetix.angelapp.activity.ChargeActivity;
import cn.ixdetix.angelapp.activity.CreatePass;
import cn.ixdetix.angelapp.activity.GetMoneyActivity;
import cn.ixdetix.angelapp.activity.IdentifyActivity;
import cn.ixdetix.angelapp.activity.LoginActivity;
import cn.ixdetix.angelapp.activity.ModifyPassActivity;
import cn.ixdetix.angelapp.activity.MyShopActivity;
import cn.ixdetix.angelapp.activity.PersonActivity;
import cn.ixdetix.angelapp.activity.SecurityActivity;
import cn.ixdetix.angelapp.activity.SettingActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 9 to 15: person centre, authentication, my shop, withdraw, pay password, charge. */
public class AccountTest extends AppTestBase {

    /**
     * Returns the class name of the next activity the given one started; the shadow hands out each
     * start once, so every call consumes one.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Works on EditText fields as well, since EditText extends TextView.
     */
    private static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void personCentreShowsTheAccountAndOpensEachScreen() {
        loggedIn("13800000001", "审核通过", 0);
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        // The same balance is expected again on the charge screen at the end of this test.
        assertEquals("￥500.00", text(person, R.id.tv_balanceId));
        assertEquals("13800000001", text(person, R.id.tv_accountId));
        assertEquals("M1", text(person, R.id.tv_vipId));
        assertEquals("已认证", text(person, R.id.tv_authStateId_person));
        person.findViewById(R.id.layout_personCheckId_person).performClick();
        // An account in the "审核通过" state gets a toast instead of the identify screen.
        assertEquals("您已经认证成功", toast());
        person.findViewById(R.id.layout_myStoreId_person).performClick();
        assertEquals(MyShopActivity.class.getName(), started(person));
        person.findViewById(R.id.btn_rechargerId).performClick();
        assertEquals(GetMoneyActivity.class.getName(), started(person));
        person.findViewById(R.id.layout_chargeId_person).performClick();
        // With a third loggedIn argument of 0 the charge row opens pay-password creation; the
        // second session below passes 1 and gets ChargeActivity.
        assertEquals(CreatePass.class.getName(), started(person));
        person.findViewById(R.id.iv_setting_person).performClick();
        assertEquals(SettingActivity.class.getName(), started(person));
        person.findViewById(R.id.iv_back_person).performClick();
        // The back icon finishes the screen, which isFinishing reports without the activity being
        // destroyed.
        assertTrue(person.isFinishing());

        loggedIn("13800000001", "未认证", 1);
        person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        assertEquals("未认证", text(person, R.id.tv_authStateId_person));
        person.findViewById(R.id.layout_personCheckId_person).performClick();
        assertEquals(IdentifyActivity.class.getName(), started(person));
        person.findViewById(R.id.layout_chargeId_person).performClick();
        assertEquals(ChargeActivity.class.getName(), started(person));
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        assertEquals("￥500.00", text(charge, R.id.tv_balanceId_charge));
    }

    /**
     * Waits until the company spinner holds four entries, since they arrive asynchronously, so a
     * later setSelection has an entry to pick.
     */
    private static IdentifyActivity identify() {
        IdentifyActivity identify = Robolectric.buildActivity(IdentifyActivity.class).setup().get();
        Spinner company = identify.findViewById(R.id.ParcelCompanyId_Identify);
        waitFor("the company list", () -> company.getAdapter() != null && company.getAdapter().getCount() == 4);
        return identify;
    }

    /** Picks a picture as the user would: the photo panel, then the album or the camera. */
    private static void pick(IdentifyActivity identify, int source, Intent result) {
        // Tapping the preview must show the photo panel; the chosen source then starts an activity
        // for result, whose request is answered with RESULT_OK and the given intent.
        identify.findViewById(R.id.id_IDImg).performClick();
        assertEquals(View.VISIBLE, identify.findViewById(R.id.layout_comeraId).getVisibility());
        identify.findViewById(source).performClick();
        Intent request = shadowOf(identify).getNextStartedActivityForResult().intent;
        shadowOf(identify).receiveResult(request, Activity.RESULT_OK, result);
    }

    private static File picture(String name, int size) throws Exception {
        // The content is size bytes all set to zero, so only the file's name and size matter to
        // the tests that use it.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Test
    public void authenticationIsUploadedToTheServer() throws Exception {
        loggedIn("13800000002", "未认证", 0);
        // The city set here is expected back as the address field of the upload.
        app().setCity("示例市");
        IdentifyActivity identify = identify();
        assertEquals("您所在的城市：示例市", text(identify, R.id.tv_cityId_identify));
        pick(identify, R.id.a1, new Intent().setData(Uri.fromFile(picture("id-card.jpg", 2048))));
        set(identify, R.id.et_nameId_identify, "赵六");
        ((Spinner) identify.findViewById(R.id.ParcelCompanyId_Identify)).setSelection(2);
        identify.findViewById(R.id.layout_identifyOk_identify).performClick();
        waitFor("the upload", identify::isFinishing);
        assertEquals(identify.getString(R.string.info_upload_success), toast());
        // The saved picture must be exactly the 2048 bytes that were picked, and the fields file
        // must hold the chosen spinner index 2 as organizationId and the city as address.
        Path uploads = Paths.get(System.getProperty("stub.outbox")).resolveSibling("stub-uploads");
        assertEquals(2048, Files.size(uploads.resolve("13800000002-id-card.jpg")));
        List<String> fields = Files.readAllLines(uploads.resolve("13800000002-auth.txt"), StandardCharsets.UTF_8);
        assertTrue(fields.toString(), fields.containsAll(List.of("organizationId=2", "address=示例市")));

        // the next login shows the courier under review
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        set(login, R.id.et_phoneId_login, "13800000002");
        // The last code is recorded before asking for a new one, so waitForNewSmsCode can tell a
        // fresh code from an old one.
        String before = smsCode("13800000002");
        login.findViewById(R.id.tv_code_Bg_id).performClick();
        set(login, R.id.et_codeId_login, waitForNewSmsCode("13800000002", before));
        login.findViewById(R.id.bt_loginId_login).performClick();
        // After a successful upload, the next login reports the under-review state.
        waitFor("the login", () -> "审核中".equals(app().getAuthState()));
    }

    @Test
    public void identifyRefusals() throws Exception {
        loggedIn("13800000001", "未认证", 0);
        // The city is left empty so that, once every other field passes, the city check is the one
        // that fails.
        app().setCity("");
        IdentifyActivity identify = identify();
        View submit = identify.findViewById(R.id.layout_identifyOk_identify);
        // Submitting with no picture fails first, with the upload-fail message.
        submit.performClick();
        assertEquals(identify.getString(R.string.info_upload_fail), toast());
        // The picture is picked with an empty result, and the size refusal shows the screen read
        // image.jpg, here 2097152 bytes.
        picture("image.jpg", 2 * 1024 * 1024);
        pick(identify, R.id.a2, new Intent());
        assertEquals("上传图片大于2M，请重新上传", toast());
        // A .txt file gets through picking and is only refused by its extension at submit.
        pick(identify, R.id.a1, new Intent().setData(Uri.fromFile(picture("id.txt", 10))));
        submit.performClick();
        assertEquals("请上传jpg|gif|jpeg|png格式的图片", toast());
        // Rewriting image.jpg with 1024 bytes passes the size check, so the following submits
        // reach the name, company and city checks in that order.
        picture("image.jpg", 1024);
        pick(identify, R.id.a2, new Intent());
        submit.performClick();
        assertEquals("请输入您的姓名", toast());
        set(identify, R.id.et_nameId_identify, "赵六");
        submit.performClick();
        assertEquals("请选择您所在的快递公司", toast());
        ((Spinner) identify.findViewById(R.id.ParcelCompanyId_Identify)).setSelection(1);
        submit.performClick();
        assertEquals("未能获取您所在的城市信息", toast());

        // the server refuses an empty picture: its preview leaves the view before it is freed
        app().setCity("示例市");
        identify = identify();
        pick(identify, R.id.a1, new Intent().setData(Uri.fromFile(picture("empty.jpg", 0))));
        set(identify, R.id.et_nameId_identify, "赵六");
        ((Spinner) identify.findViewById(R.id.ParcelCompanyId_Identify)).setSelection(1);
        identify.findViewById(R.id.layout_identifyOk_identify).performClick();
        waitForToast(identify.getString(R.string.info_upload_fail));
        ImageView preview = identify.findViewById(R.id.id_IDImg);
        // The preview bitmap must still be usable after the failed upload.
        assertFalse(((BitmapDrawable) preview.getDrawable()).getBitmap().isRecycled());

        // a photo that can't be decoded, and a picked image whose provider gives no path
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        pick(identify, R.id.a2, new Intent());
        waitForToast(identify.getString(R.string.into_take_picture_error));
        Uri picked = Uri.parse("content://gallery.example/images/7");
        // The fake cursor returns null for any column, so resolving the content Uri gives no file
        // path and the choose-picture error is expected.
        shadowOf(identify.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String column) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return null;
            }
        });
        pick(identify, R.id.a1, new Intent().setData(picked));
        waitForToast(identify.getString(R.string.into_choose_picture_error));
    }

    @Test
    public void myShopListsTheCabinetsOfTheChosenDates() {
        loggedIn("13800000004", "审核通过", 0);
        MyShopActivity shop = Robolectric.buildActivity(MyShopActivity.class).setup().get();
        shop.findViewById(R.id.tv_startDateId_myshop).performClick();
        DatePicker start = shop.findViewById(R.id.datepickerStartDateId_myshop);
        assertEquals(View.VISIBLE, start.getVisibility());
        // DatePicker months are zero-based, so updateDate(2026, 10, 1) shows as "2026/11/1".
        start.updateDate(2026, 10, 1);
        assertEquals("2026/11/1", text(shop, R.id.tv_startDateId_myshop));
        shop.findViewById(R.id.tv_endDateId_myshop).performClick();
        ((DatePicker) shop.findViewById(R.id.datepickerEndDateId_myshop)).updateDate(2026, 10, 30);
        assertEquals("2026/11/30", text(shop, R.id.tv_endDateId_myshop));
        shop.findViewById(R.id.iv_queryId_myshop).performClick();
        ListView list = shop.findViewById(R.id.lv_storeId_myshop);
        // The query answers asynchronously, and the stub returns two cabinets for this period.
        waitFor("the store list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // A null convertView makes MyBaseAdapter inflate a fresh row.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("光明小区快递柜", ((TextView) first.findViewById(R.id.tv_cabinetNameId_myshop)).getText().toString());
        assertEquals("派件：2", ((TextView) first.findViewById(R.id.tv_sendId_myshop)).getText().toString());
        assertEquals("揽件：1", ((TextView) first.findViewById(R.id.tv_collectId_myshop)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("派件：0", ((TextView) second.findViewById(R.id.tv_sendId_myshop)).getText().toString());

        // a period with no cabinets empties the list
        shop.findViewById(R.id.tv_endDateId_myshop).performClick();
        ((DatePicker) shop.findViewById(R.id.datepickerEndDateId_myshop)).updateDate(2026, 9, 1);
        // Month 9 is October, so the end date 2026/10/1 falls before the start date 2026/11/1.
        shop.findViewById(R.id.iv_queryId_myshop).performClick();
        waitForToast("共0个柜子");
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Builds a fresh withdraw screen on each call, fills the name, card number and amount, and
     * taps confirm; an empty string leaves that field blank.
     */
    private static GetMoneyActivity withdraw(String name, String card, String money) {
        GetMoneyActivity getMoney = Robolectric.buildActivity(GetMoneyActivity.class).setup().get();
        set(getMoney, R.id.et_cardName, name);
        set(getMoney, R.id.et_cardNum, card);
        set(getMoney, R.id.et_cardMoney, money);
        getMoney.findViewById(R.id.iv_OKbtn_getMoneyBGId).performClick();
        return getMoney;
    }

    @Test
    public void withdrawTakesMoneyFromTheCouriersBalance() throws Exception {
        loggedIn("13800000003", "审核通过", 1);
        // A withdrawal of 150 succeeds and shows a dialog whose confirm area opens PersonActivity.
        GetMoneyActivity getMoney = withdraw("孙七", "6222020000000000", "150");
        waitForDialog(R.id.layout_id_dialog_get_money).findViewById(R.id.layout_id_dialog_get_money).performClick();
        assertEquals(PersonActivity.class.getName(), started(getMoney));
        // The next request, here 60, gets the server's refusal toast.
        withdraw("孙七", "6222020000000000", "60");
        waitForToast("输入数据有问题");

        // To force a network failure, the proxy port is pointed at a port that was bound and then
        // released, so connections fail. The original port is restored in finally so that later
        // tests still reach the stub.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            withdraw("孙七", "6222020000000000", "60");
            waitForToast("网络异常，提现失败");
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void withdrawNeedsEachField() {
        loggedIn("13800000003", "审核通过", 1);
        // Blank fields are reported in order: name, then card number, then amount.
        withdraw("", "", "");
        assertEquals("姓名输入不能为空", toast());
        withdraw("孙七", "", "");
        assertEquals("银行卡号输入不能为空", toast());
        withdraw("孙七", "6222020000000000", "");
        assertEquals("金钱输入不能为空", toast());
    }

    @Test
    public void payPasswordIsCreatedThenChanged() {
        loggedIn("13800000002", "未认证", 0);
        CreatePass create = Robolectric.buildActivity(CreatePass.class).setup().get();
        set(create, R.id.et_newPassId_modifyPass, "abc123");
        set(create, R.id.et_newPassAgnId_modifyPass, "abc123");
        create.findViewById(R.id.iv_nextStepId_settingpass).performClick();
        // The confirmed password travels in the "password" extra, and SecurityActivity is built
        // with this same intent.
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals("abc123", next.getStringExtra("password"));
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class, next).setup().get();
        // Confirming without a security answer is refused first.
        security.findViewById(R.id.bt_confirmModifyId_modifyPass).performClick();
        assertEquals("请输入密保问题答案", toast());
        ((Spinner) security.findViewById(R.id.spinnerQuestionId_security)).setSelection(1);
        set(security, R.id.ev_securityAnswerId_security, "示例 市");
        security.findViewById(R.id.bt_confirmModifyId_modifyPass).performClick();
        // Setting is complete once the application reports getHavePaypassword as 1.
        waitFor("the pay password", () -> app().getHavePaypassword() == 1);
        assertEquals("设置交易密码成功", toast());
        assertEquals(PersonActivity.class.getName(), started(security));

        ModifyPassActivity modify = Robolectric.buildActivity(ModifyPassActivity.class).setup().get();
        set(modify, R.id.et_formerPassId_modifyPass, "abc124");
        set(modify, R.id.et_newPassId_modifyPass, "xyz789");
        set(modify, R.id.et_newPassAgnId_modifyPass, "xyz789");
        // The former password here, "abc124", differs from the one just set; the server rejects it
        // asynchronously, hence waitForToast.
        modify.findViewById(R.id.bt_confirmModifyId_modifyPass).performClick();
        assertEquals("原交易密码错误", waitForToast("原交易密码错误"));
        set(modify, R.id.et_formerPassId_modifyPass, "abc123");
        // With the former password "abc123" set above, the change succeeds and finishes the
        // screen.
        modify.findViewById(R.id.bt_confirmModifyId_modifyPass).performClick();
        waitFor("the change", modify::isFinishing);
        assertEquals("修改交易密码成功", toast());
    }

    @Test
    public void passwordRules() {
        loggedIn("13800000001", "审核通过", 0);
        CreatePass create = Robolectric.buildActivity(CreatePass.class).setup().get();
        // Each case is the new password, its confirmation and the expected toast. "abc12" has five
        // characters, so it fails the minimum of six, while "abc12密" passes the length check and
        // fails the Chinese-character check.
        String[][] createCases = {{"", "", "请输入要设置的交易密码"}, {"abc123", "abc124", "两次交易密码不一致"},
                {"abc12", "abc12", "请设置一个6位数以上的交易密码"}, {"abc12密", "abc12密", "密码不能包含汉字"}};
        for (String[] c : createCases) {
            set(create, R.id.et_newPassId_modifyPass, c[0]);
            set(create, R.id.et_newPassAgnId_modifyPass, c[1]);
            create.findViewById(R.id.iv_nextStepId_settingpass).performClick();
            assertEquals(c[2], toast());
        }

        ModifyPassActivity modify = Robolectric.buildActivity(ModifyPassActivity.class).setup().get();
        // These cases add the former password first, and an empty former password is reported
        // before any other check.
        String[][] modifyCases = {{"", "abc123", "abc123", "请输入原来的密码"}, {"abc123", "", "", "请输入密码"},
                {"abc123", "abc124", "abc125", "您两次输入的密码不一致，请重新输入"}, {"abc123", "abc12", "abc12", "请设置一个6位数以上的交易密码"},
                {"abc123", "abc12密", "abc12密", "密码不能包含汉字"}};
        for (String[] c : modifyCases) {
            set(modify, R.id.et_formerPassId_modifyPass, c[0]);
            set(modify, R.id.et_newPassId_modifyPass, c[1]);
            set(modify, R.id.et_newPassAgnId_modifyPass, c[2]);
            modify.findViewById(R.id.bt_confirmModifyId_modifyPass).performClick();
            assertEquals(c[3], toast());
        }
        // Focusing the new-password field shows only its clear icon and hides the former field's;
        // tapping that icon empties the field.
        modify.findViewById(R.id.et_newPassId_modifyPass).requestFocus();
        assertEquals(View.VISIBLE, modify.findViewById(R.id.iv_modifyNewPassId_modifyPass).getVisibility());
        assertEquals(View.GONE, modify.findViewById(R.id.iv_modifyFormerId_modifyPass).getVisibility());
        modify.findViewById(R.id.iv_modifyNewPassId_modifyPass).performClick();
        assertEquals("", text(modify, R.id.et_newPassId_modifyPass));

        // Back doesn't close the modify screen by itself; it opens a dialog whose OK button
        // finishes the screen.
        modify.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!modify.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_okId_dialog).performClick();
        assertTrue(modify.isFinishing());
    }
}
