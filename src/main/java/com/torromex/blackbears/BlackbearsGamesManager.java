/*
 * Keeps one shared instance that sends an HTTP GET for a JSON games list when it is created. The
 * response is parsed on the network callback and applied on the render thread through
 * postRunnable, and onGamesLoaded then refills every lent pane. generateActor hands out a pooled
 * or new ScrollPane filled with one clickable Label per game plus an optional site entry;
 * returnActor puts it back into the free pool. disposeInstance drops both pools and the instance,
 * so the next getInstance loads the list again.
 */
package com.torromex.blackbears;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.common.FontUtils;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The maker's other games, shown in the apps tab and the clans' other-games sheet. The list is
 * loaded once from the configured more-apps address; each entry opens the game (or its store
 * page), the last one opens the maker's site. Actors are lent out and given back for reuse.
 */
public class BlackbearsGamesManager {
    private static final String LOG_TAG = BlackbearsGamesManager.class.getSimpleName();

    /**
     * When this is replaced or cleared, a late response for the old instance is dropped in
     * onGamesLoaded.
     */
    private static BlackbearsGamesManager instance;

    /**
     * Empty until a response is applied, so actors made before then show only the site entry.
     */
    private final List<GameInfo> games = new ArrayList<>();
    /**
     * Free panes wait here for reuse; lent panes are out and get refilled when the list arrives.
     */
    private final Array<ScrollPane> freeActors = new Array<>();
    private final Array<ScrollPane> lentActors = new Array<>();

    /**
     * Created on first use; DiggerGame disposes it when the game restarts.
     */
    public static BlackbearsGamesManager getInstance() {
        if (instance == null) {
            instance = new BlackbearsGamesManager();
        }
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static void disposeInstance() {
        instance.freeActors.clear();
        instance.lentActors.clear();
        instance = null;
    }

    private BlackbearsGamesManager() {
        loadGames();
    }

    public Actor generateActor() {
        // A reused pane keeps its Table, which fill clears and rebuilds.
        ScrollPane actor = freeActors.size > 0 ? freeActors.pop() : new ScrollPane(new Table());
        fill(actor);
        lentActors.add(actor);
        return actor;
    }

    public void returnActor(Actor actor) {
        // The match is by identity, so returning the same actor a second time finds nothing and
        // does nothing.
        if (lentActors.removeValue((ScrollPane) actor, true)) {
            // The actor is detached from its stage parent before it can be lent again.
            actor.remove();
            freeActors.add((ScrollPane) actor);
        }
    }

    private void loadGames() {
        String url = GameConfiguration.getInstance().getBlackBearsAppsUrl();
        // With no address configured, no request is sent and the list stays empty.
        if (url == null) {
            return;
        }
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
        request.setUrl(url);
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                try {
                    // The annotations on GamesList and GameInfo make the parser skip fields the
                    // classes do not declare.
                    GamesList list = new ObjectMapper().readValue(httpResponse.getResultAsString(), GamesList.class);
                    // The list is applied on the render thread, where the actors are built and
                    // changed.
                    Gdx.app.postRunnable(() -> onGamesLoaded(list.games));
                } catch (Exception e) {
                    // On a parse failure the error is logged and the list stays as it was.
                    Gdx.app.error(LOG_TAG, "Games list is not readable", e);
                }
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.error(LOG_TAG, "Games list is not loaded", t);
            }

            @Override
            public void cancelled() {
            }
        });
    }

    private void onGamesLoaded(List<GameInfo> loaded) {
        // Ignores a response for an instance that has since been disposed or replaced, and a body
        // without a games array.
        if (instance != this || loaded == null) {
            return;
        }
        games.clear();
        games.addAll(loaded);
        // Panes already lent out are rebuilt in place, so open screens show the new entries.
        for (ScrollPane actor : lentActors) {
            fill(actor);
        }
    }

    private void fill(ScrollPane actor) {
        Table table = (Table) actor.getActor();
        // The old rows are removed so a refill does not duplicate them.
        table.clearChildren();
        table.top();
        Label.LabelStyle style = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), Color.WHITE);
        for (GameInfo game : games) {
            addEntry(table, style, game.title,
                    () -> CoreManager.getInstance().getPlatformConnector().openApp(game.storeUrl, game.scheme));
        }
        String siteUrl = GameConfiguration.getInstance().getBlackBearsSiteUrl();
        // The site entry is shown only when a site address is configured, and its label is the
        // address itself.
        if (siteUrl != null) {
            addEntry(table, style, siteUrl, () -> CoreManager.getInstance().getPlatformConnector().openUrl(siteUrl));
        }
    }

    private void addEntry(Table table, Label.LabelStyle style, String text, Runnable onClick) {
        Label label = new Label(text, style);
        label.setAlignment(Align.center);
        label.setWrap(true);
        label.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClick.run();
            }
        });
        // growX together with wrap lets long titles break within the pane's width.
        table.add(label).growX().pad(10f).row();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class GamesList {
        @JsonProperty("games")
        List<GameInfo> games;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class GameInfo {
        @JsonProperty("title")
        String title;

        @JsonProperty("store_url")
        String storeUrl;

        @JsonProperty("scheme")
        String scheme;
    }
}
