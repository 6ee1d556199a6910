/*
 * Runs the collections tab: a header with overall progress above a vertically scrolling list of
 * cards, or a "coming soon" panel while the feature is locked. The constructor subscribes to part
 * updates and builds the fixed views, then either shows the soon panel or fills the list. act
 * polls once a second, so the panel is swapped for the list soon after the feature unlocks.
 * updateViews rebuilds the list rows in a fixed order and reuses collection cards cached per
 * collection id instead of recreating them.
 */
package com.torromex.digga.controller.actors.quest.tabControllers.Collections;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.SoonPanelController;
import com.torromex.digga.controller.actors.shop.tabControllers.TabWithHeadController;
import com.torromex.digga.model.collections.Collection;
import com.torromex.digga.model.collections.CollectionsManager;
import com.torromex.digga.model.collections.InventoryItem;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.HashMap;
import java.util.Map;

public final class CollectionsController extends TabWithHeadController
{
	//region --- Constants ---
	private static final float TICK_PERIOD = 1.0f;
	//endregion

	//region --- Fields ---
		//region --- Managers and Controllers ---
			private SoonPanelController soonController;
		//endregion

		//region --- Views ---

		private Table collestionsTable;
		/**
		 * Created in createViews but added to the container last, so it draws above the scroll
		 * pane and the gradient.
		 */
		private CollectionsHeader collectionsHeader;

		//endregion

		//region --- Dependencies ---

		private CollectionsManager collectionsManager;
		private AssetManager assetManager;

		//endregion

		//region --- Data ---

		private Map<Integer, CollectionCompleteElement> completeCollections = new HashMap<>();
		/**
		 * Card caches keyed by collection id, one per card kind. Entries are kept across rebuilds
		 * and are not removed here, so a collection keeps the same card object.
		 */
		private Map<Integer, CollectionElement> defaultCollections = new HashMap<>();
		private Map<Integer, ArchiveCollectionElement> archiveCollections = new HashMap<>();

		//endregion

		//region --- State ---

		private float timer = TICK_PERIOD;

		//endregion
	//endregion

	//region --- Constructors ---

	public CollectionsController(final float width, final float height, final AssetManager assetManager)
	{
		super(width, height);
		this.assetManager = assetManager;
		this.collectionsManager = CoreManager.getInstance().getCollectionsManager();

		// Subscribing first means that later part updates trigger a rebuild, but only while the
		// collections menu is on top of the UI stack.
		initSubscriptions();

		createViews();
		// A locked feature gets the soon panel and a hidden header; checkForUpdates replaces the
		// panel once the feature unlocks.
		if (!collectionsManager.isUnlocked())
		{
			setupSoonController();
		}
		else
		{
			updateViews();
		}
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);
		// Counts down TICK_PERIOD seconds of frame time. When the timer reaches zero, the unlock
		// check runs and the timer resets to the full period, so at 60 frames per second the check
		// runs about every 60 frames.
		timer -= delta;
		if (timer <= 0f)
		{
			checkForUpdates();
			timer = TICK_PERIOD;
		}
	}

	@Override
	public void dispose()
	{

	}

	private void checkForUpdates()
	{
		if (!collectionsManager.isUnlocked())
		{
			return;
		}

		// The soon panel only exists if the tab was built while locked, so this rebuild runs once,
		// on the first tick after unlocking; a tab built while unlocked is left alone.
		if (soonController != null)
		{
			soonController.remove();
			soonController = null;
			updateViews();
		}
	}

	//endregion

	//region --- Subscription ---

	private void initSubscriptions()
	{
		// Refers to the one-argument overload, which checks the visible menu before rebuilding.
		collectionsManager.getState().getPartsUpdateEvent().subscribe(this::updateViews);
	}

	//endregion

	//region --- View manipulation ---

	private void createViews()
	{
		Group rootContainer = getContainer();

		// Gradient
		{
			// A strip added to the controller itself rather than to the container, placed at the
			// container's top edge, flipped 180 degrees around its center and tinted black.
			Image gradient = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "big_white_gradient"));
			gradient.setSize(getContainer().getWidth(), ScaleHelper.scale(36));
			gradient.setY(getContainer().getY(Align.top));
			gradient.setOrigin(Align.center);
			gradient.setRotation(180);
			gradient.setColor(Color.BLACK);
			gradient.toBack();
            addActor(gradient);
		}

		{
			Image background = new Image(TextureHelper.fromColor(new Color(0x5a4f45ff)));
			// Solid background filling the container, added first so that everything else draws
			// over it.
			background.setFillParent(true);
			rootContainer.addActor(background);
		}
		// View state
		{
			collectionsHeader = new CollectionsHeader(assetManager);
			// Progress is the number of archived collections out of all collections held in the
			// state.
			collectionsHeader.updateCommonProgress(collectionsManager.getArchiveCollections().size(), collectionsManager.getState().getAllCollections().size());
			collectionsHeader.setPosition(getContainer().getWidth() / 2, getContainer().getY(Align.top), Align.top);
		}

		{
			collestionsTable = new Table();
			// The list takes the container height minus the header height, and its rows start from
			// the top.
			collestionsTable.setSize(getContainer().getWidth(), getContainer().getHeight() - collectionsHeader.getHeight());
			collestionsTable.top();
			collestionsTable.padTop(ScaleHelper.scale(6));

			ScrollPane scrollPane = new ScrollPane(collestionsTable);
			// Vertical scrolling is forced even when the rows fit, and overscroll is off on both
			// axes so the list stops at its ends.
			scrollPane.setForceScroll(false, true);
			scrollPane.setOverscroll(false, false);
			scrollPane.setSize(getContainer().getWidth(), getContainer().getHeight() - collectionsHeader.getHeight());
			rootContainer.addActor(scrollPane);

			Image gradient = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "big_white_gradient"));
			gradient.setSize(getContainer().getWidth(), ScaleHelper.scale(36));
			gradient.setColor(1, 1, 1, 0.65f);
			// Centered on the header's bottom edge, over the seam between the header and the list.
			gradient.setY(collectionsHeader.getY(Align.bottom), Align.center);
			gradient.setOrigin(Align.center);
			gradient.setColor(Color.BLACK);
			rootContainer.addActor(gradient);
		}
		rootContainer.addActor(collectionsHeader);
	}

	private void setupSoonController()
	{
		// Hidden so that only the soon panel shows; updateViews makes the header visible again.
		collectionsHeader.setVisible(false);

		soonController = new SoonPanelController(getContainer().getWidth(), getContainer().getHeight(), assetManager);
		// The panel text gives the distance at which collections unlock, taken from the game
		// configuration.
		soonController.setKmMessage(GameConfiguration.getInstance().getCollectionSettings().getUnlockKm(), LocalizationManager.get("TABBAR_COLLECTIONS"), LocalizationManager.get("COLLECTIONS_SOON_DESC"));
		getContainer().addActor(soonController);
	}

	private void updateViews(Void item)
	{
		// Event-driven rebuilds are skipped unless the collections menu is the top entry, so a tab
		// in the background keeps its current rows until the next rebuild.
		if(UIStack.peek() == UIStack.Controller.CollectionsQuestMenu)
		{
			updateViews();
		}
	}

	private void updateViews()
	{
		if(!collectionsHeader.isVisible())
		{
			collectionsHeader.setVisible(true);
		}
		// Called before any list is read, so whatever it changes in the manager shows up in this
		// rebuild.
		CoreManager.getInstance().getCollectionsManager().checkCollections();

		collectionsHeader.updateCommonProgress(collectionsManager.getArchiveCollections().size(), collectionsManager.getState().getAllCollections().size());

		GlobalEventBus.sendEvent(220);

		// Removes every row. Cleaning rows are created again each time, while collection cards
		// come back from the caches.
		collestionsTable.clear();

		// Row order is cleaning items, cleaned items not yet taken, complete collections,
		// available collections, then archived collections.
		for (InventoryItem cleaningInventoryItem : collectionsManager.getCleaningItems())
		{
			CleaningElement cleaningElement = new CleaningElement(assetManager, cleaningInventoryItem);
			collestionsTable.add(cleaningElement).padTop(ScaleHelper.scale(6)).padBottom(ScaleHelper.scale(6)).row();
		}

		for (InventoryItem cleaningCompletedInventoryItem : collectionsManager.getCleanedNotTakenItems())
		{
			CleaningCompletedElement cleaningCompletedElement = new CleaningCompletedElement(assetManager, cleaningCompletedInventoryItem);
			collestionsTable.add(cleaningCompletedElement).padTop(ScaleHelper.scale(6)).padBottom(ScaleHelper.scale(6)).row();
		}

		for (Collection completeCollection : collectionsManager.getCompleteCollections())
		{
			CollectionCompleteElement collectionElement = getCompleteCollectionElement(completeCollection);
			collestionsTable.add(collectionElement).padTop(ScaleHelper.scale(6)).padBottom(ScaleHelper.scale(6)).row();
		}

		for (Collection availableCollection : collectionsManager.getAvailableCollections())
		{
			CollectionElement collectionElement = getCollectionElement(availableCollection);
			collestionsTable.add(collectionElement).padTop(ScaleHelper.scale(6)).padBottom(ScaleHelper.scale(6)).row();
		}

		for (Collection archiveCollection : collectionsManager.getArchiveCollections())
		{
			ArchiveCollectionElement archiveCollectionElement = getArchiveCollectionElement(archiveCollection);
			collestionsTable.add(archiveCollectionElement).padTop(ScaleHelper.scale(6)).padBottom(ScaleHelper.scale(6)).row();
		}
	}

	/**
	 * Returns the cached card for this id with its parts refreshed, or creates, fills and caches a
	 * new card. Each card kind has its own cache, so a collection that moves from available to
	 * complete gets a separate card.
	 */
	private CollectionCompleteElement getCompleteCollectionElement(Collection collection)
	{
		CollectionCompleteElement completeElement;
		int id = collection.getId();

		if(completeCollections.containsKey(id))
		{
			completeElement = completeCollections.get(id);
			completeElement.updateParts();
		}
		else
		{
			completeElement = new CollectionCompleteElement(assetManager);
			completeElement.setCollection(collection);
			completeCollections.put(id, completeElement);
		}

		return completeElement;
	}

	private CollectionElement getCollectionElement(Collection collection)
	{
		CollectionElement completeElement;
		int id = collection.getId();

		if(defaultCollections.containsKey(id))
		{
			completeElement = defaultCollections.get(id);
			completeElement.updateParts();
		}
		else
		{
			completeElement = new CollectionElement(assetManager);
			completeElement.setCollection(collection);
			defaultCollections.put(id, completeElement);
		}

		return completeElement;
	}

	/**
	 * Archived cards are reused without any refresh, so they keep what was set when they were
	 * first created.
	 */
	private ArchiveCollectionElement getArchiveCollectionElement(Collection collection)
	{
		ArchiveCollectionElement completeElement;
		int id = collection.getId();

		if(archiveCollections.containsKey(id))
		{
			completeElement = archiveCollections.get(id);
		}
		else
		{
			completeElement = new ArchiveCollectionElement(assetManager);
			completeElement.setCollection(collection);
			archiveCollections.put(id, completeElement);
		}

		return completeElement;
	}

	//endregion
}
