package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ReplacementServer;

/**
 * The program's start (README's run command): the replacement server, then the app from its launcher activity
 * under Robolectric, the host that stands in for a phone here. It prints each screen it reaches, then carries out
 * the steps given in the system property "steps" (separated by ';'), printing the screen after each:
 * wait MS | type ID TEXT | click ID | tap TEXT | item LIST POS | long LIST POS | menu ID | up | back |
 * dialog BUTTONTEXT | select SPINNER INDEX | date YYYY-MM-DD (in the date picker on screen) | screen |
 * push KEY=VALUE&KEY=VALUE (a push message's data) |
 * token (the push token is new) | notification POS (tap the app's notification) |
 * printer NAME ADDRESS (Bluetooth on and a printer paired; what reaches it is shown with the screen) |
 * allow (Allow on the permission request) | contact NAME NUMBER (the contacts app hands it back) |
 * scan TEXT (the scanner's camera reads a QR code holding it) | picture [FILE] (the gallery hands back FILE, or a
 * photo it makes) | sms ID (types the code of the server's last SMS into field ID) | launch (the app started again)
 * Not a test: surefire leaves it out unless the "run" profile is active.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        int port = Integer.getInteger("server.port", 8787);
        ReplacementServer server = ReplacementServer.start(port);
        try {
            Phone phone = new Phone();
            phone.launch();
            System.out.println(phone.screen());
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                step = step.trim();
                if (step.isEmpty() || step.equals("${steps}")) {
                    continue;
                }
                System.out.println("> " + step);
                try {
                    perform(phone, server, step);
                } catch (Exception | AssertionError e) {
                    System.out.println("!! " + e.getMessage());
                }
                System.out.println(phone.screen());
            }
        } finally {
            server.stop();
        }
    }

    private static void perform(Phone phone, ReplacementServer server, String step) throws Exception {
        String[] w = step.split("\\s+", 3);
        String rest = step.contains(" ") ? step.substring(step.indexOf(' ') + 1) : "";
        switch (w[0]) {
            case "wait":
                phone.waitFor(Long.parseLong(w[1]));
                break;
            case "type":
                phone.type(w[1], w.length > 2 ? w[2] : "");
                break;
            case "click":
                phone.click(w[1]);
                break;
            case "tap":
                phone.tap(rest);
                break;
            case "item":
                phone.item(w[1], Integer.parseInt(w[2]), false);
                break;
            case "long":
                phone.item(w[1], Integer.parseInt(w[2]), true);
                break;
            case "menu":
                phone.menu(w[1]);
                break;
            case "up":
                phone.up();
                break;
            case "back":
                phone.back();
                break;
            case "dialog":
                phone.dialogButton(rest);
                break;
            case "select":
                phone.select(w[1], Integer.parseInt(w[2]));
                break;
            case "date":
                phone.pickDate(w[1]);
                break;
            case "screen":
                break;
            case "push":
                Map<String, String> data = new LinkedHashMap<>();
                for (String pair : rest.split("&")) {
                    data.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
                phone.push(data);
                break;
            case "token":
                phone.refreshToken();
                break;
            case "printer":
                phone.pairPrinter(w[1], w[2]);
                break;
            case "notification":
                phone.tapNotification(Integer.parseInt(w[1]));
                break;
            case "allow":
                phone.allow();
                break;
            case "contact":
                // the name may have spaces; the number is what follows it, from its first digit or '+'
                Matcher contact = Pattern.compile("(.+?)\\s+([+\\d][\\d\\s-]*)").matcher(rest);
                if (!contact.matches()) {
                    throw new IllegalArgumentException("contact NAME NUMBER");
                }
                phone.pickContact(contact.group(1), contact.group(2));
                break;
            case "scan":
                phone.scan(rest);
                break;
            case "picture":
                phone.pickPicture(rest.isEmpty() ? null : new File(rest));
                break;
            case "sms":
                String sms = server.store().lastSms();
                Matcher code = Pattern.compile("(\\d+)\\D*$").matcher(sms == null ? "" : sms);
                if (!code.find()) {
                    throw new IllegalStateException("the server has sent no SMS with a code");
                }
                phone.type(w[1], code.group(1));
                break;
            case "launch":
                phone.launch();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }
}
