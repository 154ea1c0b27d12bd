package com.jd.mrd.villagemgr.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.TestSupport;
import com.jd.mrd.villagemgr.page.TakeCommodityActivity;

import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

/** Shared by the push and pickup tests: vm001's push connection, pushed orders, the pickup lists. */
final class PushSupport {
    static final String USER = TestSupport.MANAGER;

    private PushSupport() {
    }

    static BackendServer server() {
        return TestSupport.server();
    }

    /** Ends the connection an earlier test left open, waiting until the push server has dropped it. */
    static void disconnect() {
        MessageClient.getInstance(null, null, null).release();
        long end = System.currentTimeMillis() + 15000;
        while (server().pushRegistered(USER) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
    }

    /** Signs vm001 in on the login screen and waits for its push connection; returns the main frame's intent. */
    static Intent signIn() {
        disconnect();
        Intent main = TestSupport.signIn(USER);
        TestSupport.idleUntil(() -> server().pushRegistered(USER));
        return main;
    }

    /** The push body of vm001's pickup order i in the stand-in's data, made pending there again. */
    static String order(int i) {
        JsonObject data = server().data();
        synchronized (data) {
            JsonObject o = data.getAsJsonObject("pickups").getAsJsonArray(USER).get(i).getAsJsonObject();
            o.addProperty("status", 0);
            o.remove("finishTime");
            JsonObject bean = o.deepCopy();
            bean.remove("status");
            JsonObject body = new JsonObject();
            body.add("message", bean);
            return body.toString();
        }
    }

    static void push(int... orders) {
        for (int i : orders) {
            server().push(USER, "takeCommodity", order(i));
        }
    }

    static Notification notification() {
        NotificationManager nm = JDSendApp.getInstance().getSystemService(NotificationManager.class);
        return shadowOf(nm).getNotification(10087);
    }

    /** The rows of a page (0 pending, 1 finished) as the list draws them. */
    static List<View> rows(TakeCommodityActivity screen, int page) {
        ViewPager pager = screen.findViewById(R.id.take_commodity_viewpage);
        ListView list = pager.getChildAt(page).findViewById(R.id.task_commodity_listview);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<View>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Each row as "waybill time". */
    static List<String> waybills(TakeCommodityActivity screen, int page) {
        List<String> out = new ArrayList<String>();
        for (View row : rows(screen, page)) {
            out.add(text(row, R.id.take_commodity_listview_item_order_tv) + " "
                    + text(row, R.id.take_commodity_listview_item_designation_time_tv));
        }
        return out;
    }
}
