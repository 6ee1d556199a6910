/*
 * Shows a right-hand sheet that ranks clans in three tabs (local, world and recommended), with a
 * header row and a paged, scrolling list below it. Each region-selector callback sets currentTab,
 * picks a cached page requester, resizes the header and clears the list back to the header alone.
 * It then calls the scroll pane's refresh, which runs this sheet's refresh to fetch page 1.
 * loadNextPage appends later pages, and both apply their results on the render thread through
 * Gdx.app.postRunnable. A floating help view pins the player's clan to the top or bottom edge
 * while its row is off screen, and act re-evaluates it whenever the scroll offset changes or a
 * flag forces it.
 */
package com.torromex.clanplatform.ui.controller.sheets.clanTop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.ILoaderHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.common.ErrorInfo;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ClanTop;
import com.torromex.clanplatform.model.ClansTopThree;
import com.torromex.clanplatform.model.UserStatus;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.controller.sheets.SheetContainerController;
import com.torromex.clanplatform.ui.controller.sheets.SheetController;
import com.torromex.clanplatform.ui.model.RequestsManager;
import com.torromex.clanplatform.ui.model.config.ClansConfiguration;
import com.torromex.clanplatform.ui.model.entities.Player;
import com.torromex.clanplatform.ui.model.sheets.SheetManager;
import com.torromex.clanplatform.ui.view.HelpView;
import com.torromex.clanplatform.ui.view.common.SearchButton;
import com.torromex.clanplatform.ui.view.common.Trapeze;
import com.torromex.clanplatform.ui.view.sheets.clanEditor.CrossPlatformIconFactory;
import com.torromex.clanplatform.ui.view.sheets.clanTop.ClanTopHelpView;
import com.torromex.clanplatform.ui.view.sheets.clanTop.ClanTopItem;
import com.torromex.clanplatform.ui.view.sheets.clanTop.RegionSelector;
import com.torromex.clanplatform.ui.view.sheets.clanTop.RewardInfoView;
import com.torromex.clanplatform.ui.view.sheets.clanTop.TopCountriesPlate;
import com.torromex.clanplatform.ui.view.widgets.UpdatableScrollPane;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.Action2;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.List;
import java.util.Locale;

public class ClanTopSheet extends SheetController implements ISafeAreaSlave {
    //region Data
    private enum CurrentTab {
        Local,
        World,
        Recommended
    }
    /**
     * Each tab supplies one implementation as a lambda; refresh and loadNextPage only ever call
     * the one currently stored in nextPageRequester.
     */
    private interface INextPageRequester {
        /**
         * Asynchronously request data for the next page.
         * @param pageNumber Requested page number.
         * @param onSuccess Delegate which will be invoked if the request succeeded
         *                  and contains valid data. First parameter is clans list,
         *                  and second is user's clan, if applicable, otherwise - null.
         * @param onError Delegate which will be invoked if request failed.
         */
        void requestNextPage(int pageNumber, final Action2<List<Clan>, Clan> onSuccess, final Action<ErrorInfo> onError);
    }
    /**
     * Unscaled width by which the scroll pane is widened and shifted left, so rows can extend past
     * the sheet's left edge.
     */
    private static final float PLACE_MARK_OFFSET    = 16f;
    /**
     * Unscaled sheet width; createBackground sizes the sheet to scale(280) by the game height.
     */
    private static final float WIDTH                = 280f;
    /**
     * Drives which place number each row shows, whether the pane loads further pages, and the
     * header layout.
     */
    private CurrentTab currentTab                   = CurrentTab.Local;
    /**
     * Stays null until a tab callback assigns it; while null, loadNextPage only stops the pane's
     * processing and refresh returns before requesting anything.
     */
    private INextPageRequester nextPageRequester;
    /**
     * Built lazily once per tab; the local and recommended lambdas capture the country at first
     * build and reuse it for the sheet's lifetime.
     */
    private INextPageRequester localPageRequester;
    private INextPageRequester worldPageRequester;
    private INextPageRequester recommendPageRequester;
    private Group helpViewContainer;
    private UpdatableScrollPane clansScrollPane;
    private VerticalGroup clansListGroup;
    /**
     * List row whose clan id matches the help view's clan; refresh resets it to null, and
     * createClanItem sets it when that clan's row is added.
     */
    private ClanTopItem playerClanItem;
    /**
     * Reused on every help-view update as the target of the coordinate conversion.
     */
    private Vector2 playerClanItemPos               = new Vector2();
    private RequestsManager requestManager;
    /**
     * Next page number to request; refresh sets it to 1, and each success path increments it only
     * after a non-empty page.
     */
    private int page;
    /**
     * Counts consecutive refresh failures against maximumRefreshFails.
     */
    private int refreshTry                          = 0;
    private int maximumRefreshFails                 = 3;
    /**
     * Starts true so the first act positions the help view even though the scroll offset has not
     * changed.
     */
    private boolean forceUpdateHelpView             = true;
    private float scrollPaneLastY;
    private ClanTopHelpView clanTopHelpView;
    private Group header;
    /**
     * Scaled base heights chosen per tab; updateHeights adds the top safe-area inset to them.
     */
    private float headerHeight;
    private float topTrapezeHeight;
    /**
     * Set by a successful refresh so the next qualifying act returns early.
     */
    private boolean ignoreNextHelpViewUpdate;
    /**
     * Running count of rows added since the last refresh, passed to createClanItem; only the
     * Recommended tab derives the shown place from it.
     */
    private long localPlace                         = 0;
    private Group newClanButtonGroup;
    private RewardInfoView rewardBackground;
    private Trapeze topTrapeze;
    private Trapeze secondTrapeze;
    private Label sheetTitle;
    private SearchButton searchButton;
    private TopCountriesPlate countryTop;
    private Image background;
    private RegionSelector regionSelector;
    private SafeArea safeArea = SafeArea.NONE;
    private IScaleHelper scaleHelper =  ClansCore.getInstance().getScaleHelper();
    private IL10nHelper l10nHelper = ClansCore.getInstance().getL10nHelper();
    private CrossPlatformIconFactory iconFactory = ClansCore.getInstance().getIconFactory();
    private TextureAtlas atlas;
    //endregion

    //region Constructors
    public ClanTopSheet(SheetContainerController controller) {
        // The atlas and requests manager are fetched before initializeViews, because the header
        // widgets are built from the atlas.
        super(controller);
        atlas = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().getDefaultAtlas();
        requestManager = ClansCore.getInstance().getRequestsManager();
        initializeViews();
        // Clanless players get the Recommended tab highlighted, and everyone else gets Local.
        if(ClansCore.getInstance().getRequestsManager().getPlayer().getStatus() == UserStatus.clanless){
            regionSelector.highlightRecommend();
        }
        else {
            regionSelector.highlightLocal();
        }
    }
    //endregion

    //region Overrides
    @Override
    public void act(float delta){
        super.act(delta);
        // Comparing against the stored offset keeps the help view from being re-evaluated on
        // frames where nothing scrolled.
        if(scrollPaneLastY != clansScrollPane.getScrollY() || forceUpdateHelpView) {
            // The early return leaves forceUpdateHelpView set and scrollPaneLastY stale, so the
            // skipped update happens on the following frame instead.
            if(ignoreNextHelpViewUpdate) {
                ignoreNextHelpViewUpdate = false;
                return;
            }
            forceUpdateHelpView = false;
            scrollPaneLastY = clansScrollPane.getScrollY();
            updateHelpViewState();
        }
    }
    @Override
    protected void updateView(){

    }
    //endregion

    //region API
    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Heights must be updated before positions, because every position is measured down from
        // header.getHeight().
        this.safeArea = safeArea;
        updateHeights();
        updatePositions();
        // Bottom padding keeps the last rows clear of the bottom inset.
        clansListGroup.padBottom(safeArea.bottom);
        clansListGroup.invalidate();
    }
    //endregion

    //region Impl
    private void updateHeights() {
        // For example, on the Local tab with a top inset of 20 the header becomes scale(168) + 20
        // tall.
        header.setHeight(headerHeight + safeArea.top);
        topTrapeze.setHeight(topTrapezeHeight + safeArea.top);
    }
    private void updatePositions() {
        // These two widgets are repositioned only on the World tab. With scale 1 and no inset, the
        // 348-high header puts countryTop's top edge at 244 and rewardBackground's top edge at
        // 258.
        if(currentTab == CurrentTab.World) {
            countryTop.setPosition(header.getWidth() / 2,
                    header.getHeight() - scaleHelper.scale(104) - safeArea.top,
                    Align.top);
            rewardBackground.setPosition(0, header.getHeight() - scaleHelper.scale(90) - safeArea.top, Align.topLeft);
        }
        // Anchoring top-left at the header's top makes any extra trapeze height from the safe area
        // grow downward.
        topTrapeze.setPosition(0, header.getHeight(), Align.topLeft);
        regionSelector.setPosition(header.getWidth() / 2, header.getHeight() - scaleHelper.scale(56), Align.top);
        sheetTitle.setPosition(scaleHelper.scale(32),
                header.getHeight() - scaleHelper.scale(16) - safeArea.top,
                Align.topLeft);
        searchButton.setPosition(header.getWidth() - scaleHelper.scale(20),
                header.getHeight() - scaleHelper.scale(6) - safeArea.top,
                Align.topRight);
        newClanButtonGroup.setPosition(header.getWidth() / 2, header.getHeight() - scaleHelper.scale(102) - safeArea.top, Align.top);
        regionSelector.setPosition(header.getWidth() / 2, header.getHeight() - scaleHelper.scale(56) - safeArea.top, Align.top);
    }
    /**
     * The requester is assigned before clansScrollPane.refresh, because that refresh calls this
     * sheet's refresh, which reads nextPageRequester to fetch page 1 for the new tab.
     */
    private void onLocalClansTabSelected() {
        currentTab = CurrentTab.Local;
        nextPageRequester = getLocalPageRequester();

        headerHeight = scaleHelper.scale(168);
        topTrapezeHeight = scaleHelper.scale(168);
        updateHeights();
        updatePositions();
        secondTrapeze.setVisible(false);
        countryTop.setVisible(false);
        rewardBackground.setVisible(false);
        // Clearing the list and re-adding the header keeps the header as the first row of the
        // scroll content.
        clansListGroup.clearChildren();
        clansListGroup.addActor(header);
        clansScrollPane.refresh();
    }
    private void onWorldClansTabSelected() {
        currentTab = CurrentTab.World;
        nextPageRequester = getWorldPageRequester();

        // World needs a taller header to fit the reward plate below the top trapeze.
        headerHeight = scaleHelper.scale(348);
        topTrapezeHeight = scaleHelper.scale(168);
        updateHeights();
        updatePositions();
        secondTrapeze.setVisible(false);
        rewardBackground.setVisible(true);
        countryTop.setVisible(false);
        clansListGroup.clearChildren();
        clansListGroup.addActor(header);
        clansScrollPane.refresh();
    }
    private void onRecommendClansTabSelected() {
        currentTab = CurrentTab.Recommended;
        nextPageRequester = getRecommendPageRequester();

        headerHeight = scaleHelper.scale(168);
        topTrapezeHeight = scaleHelper.scale(168);
        updateHeights();
        updatePositions();
        secondTrapeze.setVisible(false);
        countryTop.setVisible(false);
        rewardBackground.setVisible(false);
        clansListGroup.clearChildren();
        clansListGroup.addActor(header);
        clansScrollPane.refresh();
    }
    /**
     * showingFromBottom puts the container at the sheet's bottom-left, and showingFromTop hangs it
     * from the sheet's top edge; other states make it visible without moving it.
     */
    private void onHelpViewStateChanged(HelpView.State state) {
        helpViewContainer.setVisible(true);
        switch (state) {
            case showingFromBottom:
                helpViewContainer.setPosition(0, 0);
                break;
            case showingFromTop:
                helpViewContainer.setPosition(0, getHeight(), Align.topLeft);
                break;
            default:
                break;
        }
    }
    private void onClanSelected(Clan clan) {
        // The help view can pass a null clan when it holds none, so a null clan opens nothing.
        if(clan == null){
            return;
        }
        ClansCore.getInstance().getSheetManager().showClan(clan);
    }
    private INextPageRequester getLocalPageRequester() {
        if (localPageRequester == null) {
            Player player = requestManager.getPlayer();
            // Uses the player's clan country when the player has a clan, otherwise the device
            // locale's country.
            String country = (player .getStatus() != UserStatus.clanless) && player.getClan() != null ?
                player.getClan().getCountry() : Locale.getDefault().getCountry();
            localPageRequester = (pag, onSuccess, onError) ->
                requestManager.getLocalTopList(country, pag,
                (clanTop) -> onSuccess.invoke(clanTop.getTopClansList(), clanTop.getUserClan()),
                onError);
        }
        return localPageRequester;
    }
    private INextPageRequester getWorldPageRequester() {
        if (worldPageRequester == null) {
            // Besides forwarding the list, the world callback updates the country plate and the
            // reward timer directly, before the postRunnable that refresh and loadNextPage wrap
            // around onSuccess.
            worldPageRequester = (pag, onSuccess, onError) ->
            requestManager.getWorldTopList(pag, (clanTop) -> {
                if(clanTop.getTopCountries() != null) {
                    countryTop.setTop(clanTop.getTopCountries());
                }
                if(clanTop.getRewardedTopClans() != null &&
                    clanTop.getRewardedTopClans().getTopClans() != null &&
                    !clanTop.getRewardedTopClans().getTopClans().isEmpty()) {
                    ClansTopThree topThree = clanTop.getRewardedTopClans().getTopClans().get(0);
                    // For example, a configured period of 604800000 adds 604800 to the first
                    // rewarded entry's reward date.
                    long timerShift = ClansConfiguration.getInstance().getClanRewardPeriod() / 1000;
                    rewardBackground.setNextRewardTime(topThree.getDateReward() + timerShift);
                }
                else {
                    // Without rewarded clans the timer is set to 0.
                    rewardBackground.setNextRewardTime(0);
                }
                DelegateHelper.invoke(onSuccess, clanTop.getTopClansList(), clanTop.getUserClan());
            }, onError);
        }
        return worldPageRequester;
    }
    private INextPageRequester getRecommendPageRequester() {
        if (recommendPageRequester == null) {
            Player player = requestManager.getPlayer();
            String country = (player .getStatus() != UserStatus.clanless) && player.getClan() != null ?
                player.getClan().getCountry() : Locale.getDefault().getCountry();
            // The page number is ignored and the user clan is always null, so the help view stays
            // empty on this tab and every request returns the same list.
            recommendPageRequester = (pag, onSuccess, onError) ->
                requestManager.getRecommendedClans(country,
                (clanTop) -> DelegateHelper.invoke(onSuccess,
                clanTop, null), onError);
        }
        return recommendPageRequester;
    }
    /**
     * Called by the scroll pane for every tab except Recommended. Every outcome calls
     * disableProcessing on the pane, whether the requester is null, the page is null or empty, the
     * page loads, or the request fails.
     */
    private void loadNextPage() {
        if (nextPageRequester == null) {
            clansScrollPane.disableProcessing();
            return;
        }
        // List changes are posted to the render thread instead of running in the request callback.
        nextPageRequester.requestNextPage(page, (newClans, usersClan) -> Gdx.app.postRunnable(() -> {
            if (newClans == null) {
                clansScrollPane.disableProcessing();
                return;
            }
            // The help-view data is refreshed even when the page is empty, but page is advanced
            // only when rows were added.
            updateHelpViewData(usersClan);
            if(newClans.size() == 0) {
                clansScrollPane.disableProcessing();
                return;
            }
            for (Clan clan: newClans) {
                createClanItem(clan, localPlace);
                localPlace++;
            }
            page++;
            clansScrollPane.disableProcessing();
            // New rows may include the player's clan, so the help view is re-placed on the next
            // frame.
            forceUpdateHelpView = true;
        }), (error) -> {
            clansScrollPane.disableProcessing();
            ClansCore.getInstance().getGameConnector()
                .showNegativeNotification(l10nHelper.get("CLANS_BANNER_ERROR"));
        });
    }
    /**
     * Fetches page 1 and replaces the list. Failures retry recursively: with refreshTry at 0, 1
     * and 2 the request is retried, so the fourth consecutive failure shows the error banner. The
     * loader requester is removed on a successful response and after the final failure.
     */
    private void refresh() {
        clanTopHelpView.hide();
        if(requestManager == null) return;
        ILoaderHelper loaderManager = ClansCore.getInstance().getLoaderManager();
        loaderManager.addRequester(this);
        page = 1;
        if (nextPageRequester == null) return;
        nextPageRequester.requestNextPage(page, (newClans, usersClan) -> Gdx.app.postRunnable(() -> {
            // The old rows and playerClanItem are cleared only once new data arrives, so the
            // previous list stays visible during the request.
            localPlace = 0;
            clansListGroup.clearChildren();
            clansListGroup.addActor(header);
            playerClanItem = null;
            updateHelpViewData(usersClan);
            clansScrollPane.setScrollY(0);
            if(newClans.size() == 0) {
                loaderManager.removeRequester(this);
                return;
            }
            for (Clan clan: newClans) {
                createClanItem(clan, localPlace);
                localPlace++;
            }
            page++;
            refreshTry = 0;
            loaderManager.removeRequester(this);
            forceUpdateHelpView = true;
            // Both flags together make act skip one frame and then re-place the help view on the
            // frame after.
            ignoreNextHelpViewUpdate = true;
        }), (error) -> {
            if(refreshTry < maximumRefreshFails) {
                refresh();
                // The counter is incremented after the retry has been issued; its callback runs
                // later, so the next failure check sees the new count.
                refreshTry++;
            }
            else {
                loaderManager.removeRequester(this);
                // After giving up, the list is reduced to the header and the error banner is
                // shown.
                forceUpdateHelpView = true;
                clansListGroup.clearChildren();
                clansListGroup.addActor(header);
                ClansCore.getInstance().getGameConnector()
                        .showNegativeNotification(l10nHelper.get("CLANS_BANNER_ERROR"));
            }
        });
    }
    private void updateHelpViewData(ClanTop data){
        updateHelpViewData(data.getUserClan());
    }
    private void updateHelpViewData(Clan clan) {
        // The Recommended tab and a missing clan both clear the help view's clan; otherwise the
        // place shown is the clan's local or world rank for the current tab.
        if ((currentTab == CurrentTab.Recommended) || (clan == null)) {
            clanTopHelpView.setClanData(null, 0);
        }
        else {
            long place = 0;
            switch (currentTab){
                case Local:
                    place = clan.getLocalPlace();
                    break;
                case World:
                    place = clan.getWorldPlace();
                    break;
                default:
                    break;
            }
            clanTopHelpView.setClanData(clan, place);
        }
    }
    /**
     * Decides where the player's clan banner appears. Without a clan it hides. If the clan's row
     * is not loaded yet, it shows at the bottom. Otherwise the row's position in scroll-pane
     * coordinates, with y upward from the pane's bottom, picks the edge.
     */
    private void updateHelpViewState() {
        if (clanTopHelpView.getClan() == null) {
            clanTopHelpView.hide();
            return;
        }
        if(playerClanItem == null){
            clanTopHelpView.showFromBottom();
        }
        else{
            playerClanItemPos.setZero();
            playerClanItem.localToAscendantCoordinates(clansScrollPane, playerClanItemPos);
            float y = playerClanItemPos.y;
            // For example, with a 600-high pane and a 60-high help view, a 50-high row at y = -200
            // has its top at -150, which is below 60, so the banner shows at the bottom. A row at
            // y = 560 is at least 540, so it shows at the top. A row at y = 300 is visible, so the
            // banner hides.
            if(y + playerClanItem.getHeight() < clanTopHelpView.getHeight()){
                clanTopHelpView.showFromBottom();
            }
            else if(y >= (clansScrollPane.getHeight() - clanTopHelpView.getHeight())) {
                clanTopHelpView.showFromTop();
            }
            else {
                clanTopHelpView.hide();
            }
        }
    }
    /**
     * The place shown comes from the server's local or world rank, while on the Recommended tab it
     * is the running count plus one, so the first recommended row shows 1.
     */
    private void createClanItem(Clan clan, long localPlace){
        long thisPlacePos = localPlace;
        switch (currentTab){
            case Local:
                thisPlacePos = clan.getLocalPlace();
                break;
            case World:
                thisPlacePos = clan.getWorldPlace();
                break;
            case Recommended:
                thisPlacePos++;
                break;
        }

        ClanTopItem item;
        if(currentTab == CurrentTab.World) {
            item = new ClanTopItem(clan, thisPlacePos, true, iconFactory);
        }
        else{
            item = new ClanTopItem(clan, thisPlacePos, iconFactory);
        }
        item.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // ClickListener has no setTouchable, so this disables touch on the enclosing
                // sheet; nothing in this class re-enables it.
                setTouchable(Touchable.disabled);
                onClanSelected(clan);
            }
        });
        clansListGroup.addActor(item);
        Clan helpViewClan = clanTopHelpView.getClan();
        // The row matching the help view's clan becomes playerClanItem, and its place is pushed to
        // the help view.
        if((clan != null) && (helpViewClan != null) && (clan.getId() == helpViewClan.getId())){
            playerClanItem = item;
            clanTopHelpView.setPlace(thisPlacePos);
        }
    }
    //endregion

    //region Controls
    private void initializeViews() {
        // createBackground sets the sheet's own size first; the scroll pane and help view are
        // sized from getWidth and getHeight afterwards.
        createBackground();
        createHeader();

        clansListGroup = new VerticalGroup();
        clansListGroup.top().right();
        clansScrollPane = new UpdatableScrollPane(clansListGroup) {
            @Override
            public void loadNextPage() {
                // Recommended results ignore the page number, so paging is skipped there to avoid
                // appending the same clans again.
                if (currentTab != CurrentTab.Recommended) {
                    ClanTopSheet.this.loadNextPage();
                }
            }
            @Override
            public void refresh(){
                super.refresh();
                // The pane's own refresh runs first, then the sheet re-requests page 1 for the
                // current tab.
                ClanTopSheet.this.refresh();
            }
        };
        // Extend the pane past the left edge by the place mark offset
        clansScrollPane.setSize(getWidth() + scaleHelper.scale(PLACE_MARK_OFFSET),
                            getHeight());
        // The shift by the same offset keeps the pane's right edge aligned with the sheet's right
        // edge.
        clansScrollPane.setX(clansScrollPane.getX() - (scaleHelper.scale(PLACE_MARK_OFFSET)));
        clansScrollPane.setCullingArea(new Rectangle(0, 0, clansScrollPane.getWidth(),
                clansScrollPane.getHeight()));
        addActor(clansScrollPane);
        // The help view is added after the scroll pane, so it draws above the list.
        createTopHelpView();
    }
    private void createHeader () {
        header = new Group();
        // The header starts at 280 by 168 unscaled; tab callbacks later change its height and
        // reposition the children through updatePositions.
        scaleHelper.setSize(header, 280, 168);

        // Actors draw in the order they are added, so the reward plate sits above the second
        // trapeze and under the top trapeze and controls.
        secondTrapeze = new Trapeze(new Color(0xE6E5FFFF),
                scaleHelper.scale(168));
        secondTrapeze.setPosition(0, header.getHeight() - scaleHelper.scale(64),
                                    Align.topLeft);
        header.addActor(secondTrapeze);

        rewardBackground = new RewardInfoView(new Color(0xFFD149FF),
            scaleHelper.scale(258));
        rewardBackground.setPosition(0, header.getHeight() - scaleHelper.scale(90),
                                    Align.topLeft);
        rewardBackground.setVisible(false);
        header.addActor(rewardBackground);

        topTrapeze = new Trapeze(new Color(0xACB6B4FF),
                scaleHelper.scale(136));
        topTrapeze.setPosition(0, header.getHeight(), Align.topLeft);
        header.addActor(topTrapeze);

        createTitleAndSearch();
        createRegionSelector();
        createCountryTop();
        createNewClanButton();
    }
    private void createCountryTop() {
        countryTop = new TopCountriesPlate();
        header.addActor(countryTop);
    }
    private void createNewClanButton() {
        newClanButtonGroup = new Group();
        scaleHelper.setSize(newClanButtonGroup, 240, 88);
        newClanButtonGroup.setPosition(header.getWidth() / 2,
            header.getHeight() - scaleHelper.scale(102),
            Align.top);
        NinePatch bg = atlas.createPatch("square_button_bg");
        float size = scaleHelper.scale(1f) / scaleHelper.getScale();
        bg.scale(size, size);
        Image background = new Image(bg);
        scaleHelper.setSize(background, 240, 88);
        background.setPosition(newClanButtonGroup.getWidth() / 2, newClanButtonGroup.getHeight(), Align.top);
        newClanButtonGroup.addActor(background);
        Image clanImage = new Image(atlas.findRegion("create_clan_icon"));
        scaleHelper.setSize(clanImage, 52, 60);
        clanImage.setPosition(background.getRight() - scaleHelper.scale(30),
                background.getTop() - scaleHelper.scale(6),
                Align.topRight);
        newClanButtonGroup.addActor(clanImage);
        Label.LabelStyle style = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager()
                .get(FontManager.Font.MuseoSansCyrl_900), new Color(0x382E28FF));
        Label title = new Label(l10nHelper.get("CLANS_CREATE"), style);
        title.setFontScale(scaleHelper.scaleFont(18));
        title.pack();
        title.setPosition(background.getX() + scaleHelper.scale(28), background.getTop() - scaleHelper.scale(15), Align.topLeft);
        newClanButtonGroup.addActor(title);

        Label.LabelStyle style2 = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager()
                .get(FontManager.Font.MuseoSansCyrl_900), Color.WHITE);
        Label title2 = new Label(l10nHelper.get( "CLANS_OWN_CLAN"), style2);
        title2.setFontScale(scaleHelper.scaleFont(12));
        title2.pack();
        title2.setPosition(background.getX() + scaleHelper.scale(28), background.getTop() - scaleHelper.scale(39), Align.topLeft);
        newClanButtonGroup.addActor(title2);

        header.addActor(newClanButtonGroup);
        newClanButtonGroup.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                ClansCore instance = ClansCore.getInstance();
                SheetManager sheetManager = instance.getSheetManager();
                RequestsManager requestsManager = instance.getRequestsManager();
                // Players who already belong to a clan get a notification instead of the clan
                // editor.
                if(requestsManager.getPlayer().getStatus() != UserStatus.clanless){
                    instance.getGameConnector().showNegativeNotification(
                            l10nHelper.get("CLANS_MEMBER_CREATE_OWN_CLAN_NOTIFICATION"));
                }
                else {
                    sheetManager.showClanEditor();
                }
            }
        });
    }
    private void createRegionSelector() {
        // Each tab button maps to one of the three tab-selection methods, which swap the data
        // source and header layout.
        regionSelector = new RegionSelector(
                this::onLocalClansTabSelected,
                this::onWorldClansTabSelected,
                this::onRecommendClansTabSelected);
        regionSelector.setPosition(header.getWidth() / 2, header.getHeight() - scaleHelper.scale(56), Align.top);
        header.addActor(regionSelector);
    }
    private void createTitleAndSearch() {
        Label.LabelStyle style = new Label.LabelStyle(ClansCore.getInstance().getResourceManager().getFontManager()
                .get(FontManager.Font.MuseoSansCyrl_900), new Color(0x382E28FF));
        sheetTitle = new Label(l10nHelper.get("CLANS_TOP_TITLE"), style);
        sheetTitle.setEllipsis(true);
        sheetTitle.setWidth(scaleHelper.scale(140));
        sheetTitle.setFontScale(scaleHelper.scaleFont(18));
        sheetTitle.pack();
        sheetTitle.setPosition(scaleHelper.scale(32), header.getHeight() - scaleHelper.scale(16), Align.topLeft);
        header.addActor(sheetTitle);
        searchButton = new SearchButton();
        searchButton.setPosition(header.getWidth() - scaleHelper.scale(20),
                header.getHeight() - scaleHelper.scale(6),
                Align.topRight);
        searchButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                super.clicked(event, x, y);
                ClansCore.getInstance().getSheetManager().showClanSearch();
            }
        });
        header.addActor(searchButton);
    }
    private void createBackground() {
        // Anchoring bottom-right at the game width docks the sheet to the right screen edge at
        // full game height.
        setSize(scaleHelper.scale(WIDTH), scaleHelper.getGameHeight());
        setPosition(scaleHelper.getGameWidth(), 0, Align.bottomRight);
        background = new Image(ClansCore.getInstance().getResourceManager().getHelperProvider()
                .getTextureHelper().white());
        background.setSize(getWidth(), getHeight());
        addActor(background);
    }
    private void createTopHelpView() {
        // The help view is as wide as the sheet, and its container is sized to match it.
        clanTopHelpView = new ClanTopHelpView(getWidth(), scaleHelper, atlas);
        clanTopHelpView.setStateListener(this::onHelpViewStateChanged);
        clanTopHelpView.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onClanSelected(clanTopHelpView.getClan());
            }
        });
        helpViewContainer = new Group();
        helpViewContainer.setSize(clanTopHelpView.getWidth(), clanTopHelpView.getHeight());
        helpViewContainer.addActor(clanTopHelpView);
        helpViewContainer.setPosition(0, 0, Align.topLeft);
        // The container stays hidden until the help view reports a showing state through
        // onHelpViewStateChanged.
        helpViewContainer.setVisible(false);
        addActor(helpViewContainer);
    }
    //endregion
}
