/*
 * Checks that the user plug-in's analytics calls turn into Adjust events with the expected tokens
 * and partner parameters. Each test waits for the "open01" event from init and notes how many
 * events have been tracked. It then calls a plug-in method with a JSON string and compares the
 * tokens tracked since that index.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.garnetix.testing.HostTestSupport;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The user plug-in's analytics calls as tracker events. */
public class UserGarnetixAnalyticsTest extends HostTestSupport {

    /** Host inited and its OPEN event tracked, so later events are only the test's own. */
    private RecordingHost startTrackedHost() {
        RecordingHost host = startInitedHost();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The open event comes from init, so waiting for it keeps it out of the count each
                // test takes afterwards.
                return tokens(0).contains("open01");
            }
        });
        return host;
    }

    private static List<String> tokens(int from) {
        List<String> tokens = new ArrayList<String>();
        List<AdjustEvent> events = Adjust.getTrackedEvents();
        // subList(from, size) keeps only the events tracked after the caller's count, in tracking
        // order.
        for (AdjustEvent event : events.subList(from, events.size())) {
            tokens.add(event.getEventToken());
        }
        return tokens;
    }

    private static String levels(String user, String command, String achieved) {
        // legionState, power and ispaid are fixed; ispaid "1" shows up as isPaid on each user
        // level event.
        return "{\"userLevel\":\"" + user + "\",\"commandLevel\":\"" + command + "\",\"achieved_level\":\""
                + achieved + "\",\"legionState\":\"1\",\"power\":\"900\",\"ispaid\":\"1\"}";
    }

    @Test
    public void firstPaySendsPurchaseTimeAndUserInfoEvents() {
        RecordingHost host = startTrackedHost();
        int before = Adjust.getTrackedEvents().size();
        host.user.fristPayAnalyty("{\"current\":\"USD\",\"time\":\"1520000000\",\"amountMoney\":\"4.99\","
                + "\"userLevel\":\"12\",\"commandLevel\":\"5\",\"achieved_level\":\"30\",\"legionState\":\"1\",\"power\":\"900\"}");

        List<AdjustEvent> events = Adjust.getTrackedEvents().subList(before, Adjust.getTrackedEvents().size());
        // One first payment gives two events: the time event with time, amount_money and currency,
        // then the user-info event with the level fields. Keys are renamed, so amountMoney becomes
        // amount_money and current becomes currency.
        assertEquals(Arrays.asList("fptim1", "fpuse1"), tokens(before));
        assertEquals("1520000000", events.get(0).getPartnerParameters().get("time"));
        assertEquals("4.99", events.get(0).getPartnerParameters().get("amount_money"));
        assertEquals("USD", events.get(0).getPartnerParameters().get("currency"));
        assertEquals("12", events.get(1).getPartnerParameters().get("user_level"));
        assertEquals("30", events.get(1).getPartnerParameters().get("achieved_level"));
        assertEquals("900", events.get(1).getPartnerParameters().get("power"));
    }

    @Test
    public void levelEventsFollowTheLevelRules() {
        RecordingHost host = startTrackedHost();
        String[][] userLevels = {
                {"2"}, {"3", "ulv003"}, {"4"}, {"7", "ulv007"}, {"10", "ulv010"}, {"11", "ulv011"},
                {"14"}, {"15", "ulv015"}, {"16"}};
        for (String[] expected : userLevels) {
            int before = Adjust.getTrackedEvents().size();
            host.user.userLevelAnalyty(levels(expected[0], "1", "1"));
            List<String> tags = new ArrayList<String>(Arrays.asList("ulevel"));
            tags.addAll(Arrays.asList(expected).subList(1, expected.length));
            assertEquals("user level " + expected[0], tags, tokens(before));
            AdjustEvent event = Adjust.getTrackedEvents().get(before);
            assertEquals(expected[0], event.getPartnerParameters().get("user_level"));
            assertEquals("1", event.getPartnerParameters().get("isPaid"));
        }

        // command level: only 8 sends its event; achieved level: only 80
        int before = Adjust.getTrackedEvents().size();
        for (String level : new String[] {"6", "7", "8"}) {
            host.user.commandLevelAnalyty(levels("1", level, "1"));
        }
        for (String level : new String[] {"79", "80", "81"}) {
            host.user.achievedLevelAnalyty(levels("1", "1", level));
        }
        assertEquals(Arrays.asList("clv008", "alv080"), tokens(before));
        assertEquals("8", Adjust.getTrackedEvents().get(before).getPartnerParameters().get("command_level"));
        assertEquals("80", Adjust.getTrackedEvents().get(before + 1).getPartnerParameters().get("achieved_level"));
    }
}
