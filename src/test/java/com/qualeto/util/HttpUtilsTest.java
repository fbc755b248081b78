/*
 * Tests HttpUtils against a local ApiServer started before each test on a free port. API_BASE is
 * set so requests for every host in these URLs reach it, and is cleared afterwards. Answer records
 * the callback's result or error and whether success ran on the main looper; await pumps that
 * looper until one is set. The tests cover GET and POST parsing into models, raw string bodies,
 * download, multipart upload, a refused connection, the unset setting, and the server refusing a
 * wrong token and SMS code.
 */
package com.qualeto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qualeto.model.CategoryResponse;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.model.SignInResponse2;
import com.qualeto.model.TaskResponse;
import com.qualeto.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private static final String TOKEN = "seed-token-1"; // a user of the stand-in's seed data

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ApiServer server;

    /** Keeps what the request answered, and whether it was answered on the main thread. */
    static final class Answer extends BaseCallback<Object> {
        Object result;
        String error;
        boolean onMain;

        @Override
        public void onSuccess(Object result) {
            this.result = result;
            // Compares loopers, so this is true only when onSuccess runs from the main looper that
            // await idles.
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onError(String error) {
            this.error = error;
        }

        Answer await() throws InterruptedException {
            // Gives up after about 1000 rounds, roughly ten seconds, without failing. The test
            // then sees both fields null and fails on its own assertion.
            for (int i = 0; i < 1000 && result == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0);
        // Port 0 picks a free port, and every request this test makes is routed there through
        // API_BASE.
        System.setProperty(HttpUtils.API_BASE, "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpUtils.API_BASE);
        server.stop();
    }

    private static Answer get(String url, Class<?> type) throws InterruptedException {
        Answer answer = new Answer();
        // Each call builds its own HttpUtils; the 5000 ms read timeout bounds how long a stalled
        // reply can block it.
        new HttpUtils().setUrl(url).setResponseClass(type).setReadTimeout(5000).get(answer);
        return answer.await();
    }

    private static Answer post(String url, Map<String, String> params, Class<?> type) throws InterruptedException {
        Answer answer = new Answer();
        new HttpUtils().setUrl(url).setParams(params).setResponseClass(type).setReadTimeout(5000).post(answer);
        return answer.await();
    }

    @Test
    public void getParsesTheBodyIntoTheModelOnTheMainThread() throws Exception {
        Answer answer = get("http://api.shop.example/api/index/acwtsajaxdbSuperCategory?isAll=null&", CategoryResponse.class);
        CategoryResponse response = (CategoryResponse) answer.result;
        // The parsed model must reach the callback on the main thread, not on the thread that made
        // the request.
        assertTrue(answer.onMain);
        assertEquals(Integer.valueOf(1), response.statusCode);
        assertEquals("女装", response.categories.get(0).categoryName);
        assertEquals("连衣裙", response.categories.get(0).subCategories.get(0).categoryName);
    }

    @Test
    public void postSendsTheFormAndParsesTheAnswer() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("token", TOKEN);
        // The first sign-in of the day succeeds, and its reward of 10 brings this user's coins to
        // 360.
        SignInResponse2 first = (SignInResponse2) post("https://api.shop.example/api/Goldsshop/daySign", params, SignInResponse2.class).result;
        assertEquals(Integer.valueOf(1), first.statusCode);
        assertEquals(Integer.valueOf(10), first.data.signIn.golds);
        assertEquals(Integer.valueOf(360), first.data.userInfo.golds);
        // A second sign-in is refused with statusCode 0, so the server keeps this state between
        // requests within one test.
        SignInResponse2 again = (SignInResponse2) post("https://api.shop.example/api/Goldsshop/daySign", params, SignInResponse2.class).result;
        assertEquals(Integer.valueOf(0), again.statusCode);
    }

    @Test
    public void aStringResponseIsHandedOnRaw() throws Exception {
        // With String.class as the response type, the body is passed on unparsed, exactly as the
        // server sent it.
        Object body = get("http://api.shop.example/api/v2/pastrecords/inquirycollectgoods?item=600001&platform=tb&token=" + TOKEN, String.class).result;
        assertEquals("{\"code\":1,\"msg\":\"请求成功\",\"data\":false}", body);
    }

    @Test
    public void downloadWritesTheFileUnderSaveDir() throws Exception {
        HttpUtils download = new HttpUtils();
        // The last path segment becomes the saved file name, here logo.png under saveDir.
        download.url = "http://cdn.example/uploads/logo.png";
        download.saveDir = tmp.getRoot().getPath() + "/";
        Answer answer = new Answer();
        download.download(answer);
        File saved = new File((String) answer.await().result);
        assertEquals(new File(tmp.getRoot(), "logo.png"), saved);
        byte[] png = Files.readAllBytes(saved.toPath());
        // Bytes 1 and 2 of a PNG file are the letters P and N of its signature.
        assertEquals('P', png[1]);
        assertEquals('N', png[2]);
    }

    @Test
    public void multipartUploadDeliversItsFieldsAndFile() throws Exception {
        File picture = tmp.newFile("shot.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 0, 13, 10, '-', '-', (byte) 0xFF, (byte) 0xD9};
        Files.write(picture.toPath(), bytes);
        HttpUtils task = new HttpUtils();
        task.url = "https://api.app.example/api/v2/pastrecords/submitmeopinioninfo";
        task.params = new HashMap<>();
        task.params.put("describe", "搜索很好用");
        task.params.put("token", TOKEN);
        task.files = new HashMap<>();
        task.files.put(picture.getName(), picture);
        task.responseClass = ShareInfoResponse.class;
        Answer answer = new Answer();
        task.callback = answer;
        // The upload thread is started directly with the task, which carries its own callback in
        // task.callback.
        new MultipartUploadThread(task).start();

        ShareInfoResponse response = (ShareInfoResponse) answer.await().result;
        assertTrue(answer.onMain);
        assertEquals("意见提交成功", response.message);
        // The returned url is then downloaded, and its bytes must equal the uploaded ones exactly.
        assertEquals(Integer.valueOf(1), response.info.count);
        HttpUtils download = new HttpUtils();
        download.url = response.info.url;
        download.saveDir = tmp.newFolder().getPath() + "/";
        Answer saved = new Answer();
        download.download(saved);
        assertArrayEquals(bytes, Files.readAllBytes(new File((String) saved.await().result).toPath()));
    }

    @Test
    public void aRefusedConnectionReachesOnError() throws Exception {
        // Binding port 0 and closing the socket again gives a port that was just free, so a
        // connection there is refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty(HttpUtils.API_BASE, "http://127.0.0.1:" + socket.getLocalPort());
        Answer answer = get("http://api.shop.example/api/tbk/fanliRate", ShareInfoResponse.class);
        assertNotNull(answer.error);
        // A failure must not also report a result.
        assertNull(answer.result);
    }

    @Test
    public void withTheSettingUnsetTheUrlGoesOutAsWritten() {
        System.clearProperty(HttpUtils.API_BASE);
        String url = "https://api.shop.example/api/v2/googpricelist/getgpsdetails?list=7";
        // target is static and, with no setting, returns the URL unchanged.
        assertEquals(url, HttpUtils.target(url));
    }

    @Test
    public void theStandInRefusesAWrongTokenAndAWrongSmsCode() throws Exception {
        // An unknown token is answered with code 401 inside a body that still parses into
        // TaskResponse.
        TaskResponse tasks = (TaskResponse) get("https://api.shop.example/api/goldsshop/toTaskList?token=nobody&", TaskResponse.class).result;
        assertEquals(Integer.valueOf(401), tasks.code);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13900000002");
        params.put("token", TOKEN);
        params.put("event", "bindmobile");
        // Sending the code succeeds; binding with the wrong captcha 0000 then answers statusCode 0
        // with the message checked below.
        assertEquals(Integer.valueOf(1), ((SignInResponse2) post("http://api.example/api/sms/send", params, SignInResponse2.class).result).statusCode);
        params.put("captcha", "0000");
        SignInResponse2 bind = (SignInResponse2) post("http://api.example/api/user/bindmobile", params, SignInResponse2.class).result;
        assertEquals(Integer.valueOf(0), bind.statusCode);
        assertEquals("验证码不正确", bind.message);
    }
}
