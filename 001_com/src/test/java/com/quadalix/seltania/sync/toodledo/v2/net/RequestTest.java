/*
 * Checks the Toodledo request classes without a network. Each test subclasses a request and
 * overrides its package-private httpGet to record the URL and return a fixed reply. The assertions
 * then check the exact query string, the MD5 signatures, and how the JSON reply becomes a session,
 * a page of tasks, an edited task or a ToodledoException.
 */
package com.quadalix.seltania.sync.toodledo.v2.net;

import com.quadalix.seltania.sync.toodledo.v2.action.auth.NewSessionRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.auth.SessionValidationRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.task.EditTaskRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.task.GetTasksRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.task.GetTasksResponse;
import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The Toodledo requests: the URL each one sends and how the reply is read. The HTTP exchange is
 * answered here (Request's httpGet), so no request leaves the machine.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * Holds the URLs in the order httpGet received them; each test sends one request, so index 0
     * is that request.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * The session is parsed from slash-separated parts, and signed requests append its third part
     * as key, which is why their URLs end in key=sig.
     */
    private final Session session = Session.parse("key/user/sig/" + Long.MAX_VALUE);

    @Test
    public void loginSignsTheRequestAndTheSession() {
        Session login = new NewSessionRequest("u1", "pw", "app", "token", "5.0", "Pixel", "35") {
            @Override
            String httpGet(String url) {
                sent.add(url);
                return "{\"token\":\"tok\"}";
            }
        }.execute().getSession();

        // The request signature is the MD5 of the user id followed by the app token, here
        // "u1token", and the parameters are joined with semicolons.
        assertEquals("https://api.toodledo.com/2/account/token.php?userid=u1;appid=app;vers=5.0;os=Pixel;device=35;sig="
                + Session.md5("u1token"), sent.get(0));
        // The session signature chains MD5 hashes as md5(md5("pw") + "token" + "tok"), where "tok"
        // is the token taken from the reply.
        assertEquals(Session.md5(Session.md5("pw") + "token" + "tok"), login.getSignature());
    }

    @Test
    public void getTasksSendsItsFiltersAndReadsThePage() {
        // The 1500000000000 ms filter is sent as modafter=1500000000 in seconds, and the two field
        // names are joined as fields=folder,tag.
        GetTasksResponse response = new GetTasksRequest(session, null, 1500000000000L, false, 0, 1000, "folder", "tag") {
            @Override
            String httpGet(String url) {
                sent.add(url);
                // The first array element carries paging details rather than a task; the total of
                // 3 is read from it, and the tasks start at the second element.
                return "[{\"num\":1,\"total\":3},{\"id\":7,\"title\":\"Milk\",\"folder\":4,\"modified\":1500000100}]";
            }
        }.execute();

        assertEquals("https://api.toodledo.com/2/tasks/get.php?;modafter=1500000000;comp=0;start=0;num=1000;fields=folder,tag;key=sig",
                sent.get(0));
        assertEquals(3, response.getTotal());
        ToodledoTask task = response.getTasks().get(0);
        assertEquals(7, task.getId());
        assertEquals("Milk", task.getTitle());
        assertEquals(4, task.getFolder());
        // modified arrives in seconds and is stored in milliseconds, so 1500000100 becomes
        // 1500000100000.
        assertEquals(1500000100000L, task.getModified());
    }

    @Test
    public void editTaskSendsTheTaskAsJsonInTheQuery() {
        ToodledoTask task = new ToodledoTask(7);
        task.setTitle("Buy milk & eggs");
        ToodledoTask edited = new EditTaskRequest(session, task, true) {
            @Override
            String httpGet(String url) {
                sent.add(url);
                return "[{\"id\":7,\"title\":\"Buy milk & eggs\"}]";
            }
        }.execute().getTask();

        String url = sent.get(0);
        // The task JSON is percent-encoded into the query, so & becomes %26 and a space becomes
        // %20, and the ampersand cannot split the parameter.
        assertTrue(url, url.startsWith("https://api.toodledo.com/2/tasks/edit.php?tasks=%5B%7B%22id%22%3A7%2C%22title%22%3A%22Buy%20milk%20%26%20eggs%22"));
        assertTrue(url, url.endsWith(";key=sig"));
        assertEquals(7, edited.getId());
    }

    @Test
    public void anErrorReplyThrowsTheServersCode() {
        try {
            new SessionValidationRequest(session) {
                @Override
                String httpGet(String url) {
                    // A reply object holding errorCode makes execute throw instead of returning a
                    // result.
                    return "{\"errorCode\":2,\"errorDesc\":\"Invalid key\"}";
                }
            }.execute();
            // This line is reached only if execute did not throw.
            fail();
        } catch (ToodledoException e) {
            assertEquals(2, e.getErrorCode());
            assertEquals("Invalid key", e.getErrorDesc());
        }
    }
}
