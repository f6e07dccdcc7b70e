/*
 * Starts StandInServer once for the class and builds the app's IJNXDNResource and IUserResource
 * Retrofit clients, which every test shares. freshStore resets the server's data before each test,
 * so a user signed up in one test is gone in the next. XDN calls send a JSON body encrypted with
 * AesUtil under Cmd.XDNKey and get back an XDNModel whose code is "0" on success and "1" on
 * failure. The user calls get back either a list of CmdPacket strings or a map with a ret field.
 * The tests cover cipher agreement, sign-in, sign-up, profile edits and paging.
 */
package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.jalvira.common.http.RetrofitInstance;
import cn.jalvira.interfaces.IJNXDNResource;
import cn.jalvira.interfaces.IUserResource;
import cn.jalvira.model.XDNModel;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.aes.AesUtil;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stand-in server's rules that the sign-in and profile jobs rest on, reached through the app's own
 * Retrofit interfaces and Cmd's URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    private static IJNXDNResource xdn;
    private static IUserResource users;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
        // The XDN client uses Cmd.HttpXDNUrls as its base and the user client uses the default
        // base; only the server's data is reset between tests, never these clients.
        xdn = RetrofitInstance.GetXDNRetrofitInstance(Cmd.HttpXDNUrls).create(IJNXDNResource.class);
        users = RetrofitInstance.GetRetrofitInstance().create(IUserResource.class);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void freshStore() {
        StandInServer.reset();
    }

    private static String token(String json) throws Exception {
        // Encrypts with the same key the server is shown to decrypt with in the first test.
        return AesUtil.aesEncrypt(json, Cmd.XDNKey);
    }

    private static XDNModel login(String name, String password) throws Exception {
        // Builds the JSON by plain concatenation, so a name or password holding a quote or
        // backslash would break the body; the callers pass only letters and digits.
        return xdn.Login(token("{\"other\":\"\",\"username\":\"" + name + "\",\"password\":\"" + password + "\"}"), "zh")
                .execute().body();
    }

    @Test
    public void aesUtilAndServerCipherReadEachOther() throws Exception {
        // Chinese text checks multibyte characters, and "+/=" checks characters that also appear
        // in Base64 output.
        String text = "{\"username\":\"张三\",\"password\":\"p+/=\"}";
        assertEquals(text, Crypto.decrypt(AesUtil.aesEncrypt(text, Cmd.XDNKey), Cmd.XDNKey));
        assertEquals(text, AesUtil.aesDecrypt(Crypto.encrypt(text, Cmd.XDNKey), Cmd.XDNKey));
        // Text encrypted under another key makes aesDecrypt return null rather than throw.
        assertNull(AesUtil.aesDecrypt(Crypto.encrypt(text, "another-key-1234"), Cmd.XDNKey));
    }

    @Test
    public void signInChecksTheTokenAgainstTheStoresUsers() throws Exception {
        // A body that is not a token still gets a model with code "1", not an HTTP failure.
        XDNModel bad = xdn.Login("not a token", "zh").execute().body();
        assertEquals("1", bad.getCode());
        XDNModel wrong = login("zhangsan", "654321");
        assertEquals("1", wrong.getCode());
        assertTrue(wrong.getMsg().length() > 0);
        // A refused sign-in carries a message but no token.
        assertNull(wrong.getToken());

        // The reset data holds zhangsan with this password and userid "1".
        XDNModel ok = login("zhangsan", "123456");
        assertEquals("0", ok.getCode());
        // The token of a successful sign-in is itself AES-encrypted JSON holding the user's
        // details.
        Map<String, Object> info = Json.parseObject(AesUtil.aesDecrypt(ok.getToken(), Cmd.XDNKey));
        assertEquals("1", info.get("userid"));
        assertEquals("济宁新动能科技有限公司", info.get("companyname"));
        assertEquals("0", info.get("state"));
    }

    @Test
    public void signUpMakesAUserThatCanSignIn() throws Exception {
        XDNModel code = xdn.getCode(token("{\"mobile\":\"13900000009\",\"flag\":\"0\"}"), "zh").execute().body();
        assertEquals("0", code.getCode());
        // Picks a code certain to differ from the one issued: an issued "000000" gives "111111",
        // any other code gives "000000".
        String wrongCode = code.getCnt().equals("000000") ? "111111" : "000000";
        String form = "{\"mobile\":\"13900000009\",\"code\":\"%s\",\"username\":\"zhaoliu\",\"password\":\"abc123\",\"region\":\"370811\"}";
        assertEquals("1", xdn.register(token(String.format(form, wrongCode)), "zh").execute().body().getCode());
        // A refused registration leaves no user behind to sign in.
        assertEquals("1", login("zhaoliu", "abc123").getCode());

        assertEquals("0", xdn.register(token(String.format(form, code.getCnt())), "zh").execute().body().getCode());
        XDNModel in = login("zhaoliu", "abc123");
        assertEquals("0", in.getCode());
        // The userid in the token is a string; FetchUserInfo takes a long, hence the parse.
        String userid = (String) Json.parseObject(AesUtil.aesDecrypt(in.getToken(), Cmd.XDNKey)).get("userid");
        List<?> packets = (List<?>) users.FetchUserInfo(Long.parseLong(userid)).execute().body();
        CmdPacket p = new CmdPacket();
        p.SetString((String) packets.get(0));
        assertEquals("zhaoliu", p.GetAttrib("username"));
        // The profile packet returns the password attribute empty.
        assertEquals("", p.GetAttrib("password"));
    }

    @Test
    public void aChangeShowsUpInTheNextFetch() throws Exception {
        // Chinese and angle brackets check that the value survives the packet format unchanged.
        Map<?, ?> reply = (Map<?, ?>) users.SetUserInfo("nickname", "张三丰 <三>", "1").execute().body();
        assertEquals("ok", reply.get("ret"));
        // Changing the password through SetUserInfo is refused with "Error".
        assertEquals("Error", ((Map<?, ?>) users.SetUserInfo("password", "x", "1").execute().body()).get("ret"));

        List<?> packets = (List<?>) users.FetchUserInfo(1).execute().body();
        CmdPacket p = new CmdPacket();
        p.SetString((String) packets.get(0));
        assertEquals("XNS_IM", p.GetXns());
        assertEquals("FETCH_USER_BASEINFO", p.GetCmd());
        assertEquals("张三丰 <三>", p.GetAttrib("nickname"));
        assertEquals(1, p.GetAttribUL("userid"));
        // An unknown userid gives an empty list, not an error map.
        assertTrue(((List<?>) users.FetchUserInfo(424242).execute().body()).isEmpty());
    }

    @Test
    public void listsArePagedAndEmptyPagesAnswerTheEmptyCode() throws Exception {
        List<String> all = new ArrayList<>();
        // Pages of 2 from start 0; the loop ends only on the first reply that is a map.
        for (int start = 0; ; start += 2) {
            Object page = users.FetchDepartMemberList("1", "", start, 2).execute().body();
            if (page instanceof Map) {
                assertEquals(Cmd.HttpResultEmpty, ((Map<?, ?>) page).get("ret"));
                break;
            }
            List<?> rows = (List<?>) page;
            assertTrue(rows.size() <= 2);
            for (Object o : rows) all.add((String) o);
        }
        // Every department and every member shows up exactly once across the pages, so none is
        // lost or repeated at page edges.
        assertEquals(Store.all("departs").size() + Store.all("departmembers").size(), all.size());
        assertEquals(all.size(), new java.util.HashSet<>(all).size());

        // A keyword search for one member gives a single DEPART_MEMBER_ITEM that names its
        // department.
        Object found = users.FetchDepartMemberList("1", "李四", 0, 10).execute().body();
        assertEquals(1, ((List<?>) found).size());
        CmdPacket p = new CmdPacket();
        p.SetString((String) ((List<?>) found).get(0));
        assertEquals("DEPART_MEMBER_ITEM", p.GetCmd());
        assertNotNull(p.GetAttrib("departid"));
    }
}
