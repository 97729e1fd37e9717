package com.selmerex.android.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selmerex.android.Device;
import com.selmerex.android.internal.model.Article;
import com.selmerex.android.ui.widget.CompositeItem;

import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;

/** What the news tests share: the app started afresh to home, a pull to refresh, a list's rows. */
final class NewsApp {

	static StandInServer server;
	static ActivityController<HomeActivity> controller;
	/** How many requests the stand-in had received before the app was launched. */
	private static int before;

	private NewsApp() {
	}

	/** Starts the stand-in, forgets the app's singletons and launches the app to its home screen. */
	static HomeActivity launch() throws Exception {
		server = Device.prepare();
		before = server.received().size();
		controller = Device.launch();
		return controller.get();
	}

	/** Pulls a list down as a drag does: its layout's refresh listener runs. */
	static void pull(SwipeRefreshLayout layout) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	/** The rows a list shows: "#" and the sport id for a header, the article url for an article. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			CompositeItem item = (CompositeItem) adapter.getItem(i);
			rows.add(item.getData() instanceof Article ? ((Article) item.getData()).getArticleUrl() : "#" + item.getTag());
		}
		return rows;
	}

	/** The row at a position as the list draws it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** How many requests for paths starting with the prefix the stand-in has received since the launch. */
	static long requests(String pathPrefix) {
		return server.received().stream().skip(before).filter(r -> r.path.startsWith(pathPrefix)).count();
	}
}
