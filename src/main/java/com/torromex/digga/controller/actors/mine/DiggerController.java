/*
 * Builds and animates the digger shown in the mine out of layered scene2d actors: a base image,
 * left and right scoops, a battery, a drill, an engine controller and an optional pet. setDigger
 * and setPart fill the part views from the game state's Digger, and the pet comes from the pet
 * manager's active pet. initializeSubscriptions keeps both in step with change events until
 * dispose unsubscribes them. setAnimated(true) starts self-restarting action loops, each rebuilt
 * per cycle with durations scaled by boosterMultiplier, and setAnimated(false) lets them end after
 * their current cycle while stopping the engine at once.
 */
package com.torromex.digga.controller.actors.mine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.mine.digger.DiggerPartViewController;
import com.torromex.digga.controller.actors.mine.digger.engine.BaseEngineController;
import com.torromex.digga.controller.actors.mine.digger.pets.AlivedVialController;
import com.torromex.digga.controller.actors.mine.digger.pets.CheetahController;
import com.torromex.digga.controller.actors.mine.digger.pets.ElephantController;
import com.torromex.digga.controller.actors.mine.digger.pets.ManekiNekoController;
import com.torromex.digga.controller.actors.mine.digger.pets.MonsterTrapController;
import com.torromex.digga.controller.actors.mine.digger.pets.TurtleController;
import com.torromex.digga.controller.objectCollecting.CollectableObject;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.pets.entities.kinds.Pet;

import java.util.LinkedList;
import java.util.List;

import rx.Subscription;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class DiggerController extends Group implements Disposable
{
    public interface DiggerControllerListener
    {
        /**
         * Listeners register through addListener, and each listener is held at most once.
         */
        void onShowEffectsInfoRequest();
    }
    
    
    /**
     * Elastic curves for the drill's two moves: ElasticIn eases into the downward dip and
     * ElasticOut settles it back to rest, with one more bounce on the way back, giving a wobbling
     * plunge each cycle.
     */
    private static final Interpolation DRILL_FIRST_INTERPOLATION              = new Interpolation.ElasticIn( 1, 2, 2, 1 );
    private static final Interpolation DRILL_SECOND_INTERPOLATION             = new Interpolation.ElasticOut( 1, 2, 3, 1 );
    
    /**
     * Mirrors the last value given to setAnimated; every loop checks it before starting and again
     * in the run step at the end of each cycle.
     */
    private boolean                    animated = false;
    private List<DiggerControllerListener> listeners       = new LinkedList<>();
    
    private BaseEngineController       engineController;
    /**
     * Multiplies every loop duration when that loop's next cycle is built: 1 keeps the base
     * timings, and 0.5 halves them, so a 0.08 s battery move becomes 0.04 s.
     */
    private float                      boosterMultiplier   = 1;
    private Image                      baseImage;
    private DiggerPartViewController   leftScoopController;
    private DiggerPartViewController   rightScoopController;
    private DiggerPartViewController   batteryController;
    private DiggerPartViewController   drillController;
    
    /**
     * Each field holds the running cycle of one loop, or null when none is scheduled; the start
     * methods return early while it is non-null, so at most one cycle of each loop runs at a time.
     */
    private Action                     liftAndDropScoopEngineAction;
    private Action                     leftScoopAction;
    private Action                     rightScoopAction;
    private Action                     leftScoopSweepAction;
    private Action                     rightScoopSweepAction;
    private Action                     batteryJumpingAction;
    private Action                     drillingAction;
    private Action                     baseJumpingAction;
    
    private AssetManager               assetManager;
    
    private Group                      scoopAndEngineGroup;
    private Group                      leftScoopGroup;
    private Group                      rightScoopGroup;
    private Group                      engineGroup;
    
    /**
     * Current pet actor, or null; setPet replaces it whole, and the battery's act override reads
     * it every frame.
     */
    private Actor                      pet;
    /**
     * Set once initializeSubscriptions has subscribed; it stops a second subscription and tells
     * dispose whether there is anything to unsubscribe.
     */
    private boolean                    subscriptionsActive;
    private Subscription               diggerChangedSub;
    private Subscription               petChangeSub;
    /**
     * Passed on to ManekiNekoController, the only pet here that takes it.
     */
    private com.torromex.utils.delegates.Action<CollectableObject> collectListener;
    
    public DiggerController( AssetManager assetManager, com.torromex.utils.delegates.Action<CollectableObject> collectListener )
    {
        this.assetManager = assetManager;
        this.collectListener = collectListener;
        
        // As wide as the game and 300 scaled units tall; every part position below is measured
        // from the top edge and the horizontal center.
        setSize( DiggerGame.getGameWidth(), ScaleHelper.scale( 300 ) );
        // Only children receive touches, so the group's empty area does not catch input; most
        // parts also disable touch on themselves.
        setTouchable( Touchable.childrenOnly );
        
        // Added first so the base is drawn beneath every other part.
        createBasePart();
        
        // To draw all above components in correct order
        this.scoopAndEngineGroup = new Group();
        this.scoopAndEngineGroup.setTouchable( Touchable.disabled );
        this.scoopAndEngineGroup.setSize( getWidth(), getHeight() );
        addActor( scoopAndEngineGroup );
        
        // Scoops sit in their own groups inside scoopAndEngineGroup, so the lift-and-drop loop
        // moves them together with the engine while each scoop keeps its own rotation and scale
        // loops.
        this.leftScoopGroup = new Group();
        scoopAndEngineGroup.addActor( leftScoopGroup );
        this.leftScoopGroup.setTouchable( Touchable.disabled );
        
        this.rightScoopGroup = new Group();
        scoopAndEngineGroup.addActor( rightScoopGroup );
        this.rightScoopGroup.setTouchable( Touchable.disabled );
        
        // Drill and battery are added to this group after scoopAndEngineGroup, so they draw above
        // the scoops; createScoopParts must run after the scoop groups exist because it adds into
        // them.
        createDrillPart();
        createBatteryPart();
        createScoopParts();
        
        // Created last inside scoopAndEngineGroup so the engine draws above both scoops, and
        // before onDiggerUpdate because setPart adds the engine into it.
        engineGroup = new Group();
        engineGroup.setSize( scoopAndEngineGroup.getWidth(), scoopAndEngineGroup.getHeight() );
        scoopAndEngineGroup.addActor( engineGroup );
        
        // Fills the pet and parts from the current state once; later changes arrive only after
        // initializeSubscriptions.
        onPetChange();
        onDiggerUpdate( null );
    }
    
    public boolean addListener( DiggerControllerListener listener )
    {
        // Returns false and leaves the list unchanged for null or an already registered listener.
        if ( listener == null || listeners.contains( listener ) )
            return false;
        
        listeners.add( listener );
        return true;
    }
    
    public boolean removeListener( DiggerControllerListener listener )
    {
        return listeners.remove( listener );
    }
    
    public boolean isAnimated()
    {
        return animated;
    }
    
    public void setAnimated( boolean animated )
    {
        // Returns when the value is unchanged, so repeated calls do not restart the engine or the
        // loops.
        if ( this.animated == animated )
            return;
        
        this.animated = animated;
        
        if ( animated )
            startAnimation();
        else
            endAnimation();
    }
    
    public void setPet( Pet.Kind petType )
    {
        setPet(petType, true);
    }
    
    public void setPet( Pet.Kind petType, boolean showUi )
    {
        // Any existing pet goes first. A kind not matched below leaves pet null, so nothing is
        // added; showUi=false hides the UI of the turtle, maneki neko and alived vial only.
        removePet();
        
        if ( petType == Pet.Kind.ELEPHANT )
            pet = new ElephantController( assetManager );
        else if ( petType == Pet.Kind.TURTLE )
        {
            pet = new TurtleController( assetManager );
            if ( !showUi ) ( ( TurtleController ) pet ).hideUi();
        }
        else if ( petType == Pet.Kind.MANEKI_NEKO )
        {
            pet = new ManekiNekoController( assetManager, collectListener );
            if ( !showUi ) ( ( ManekiNekoController ) pet ).hideUi();
        }
        else if ( petType == Pet.Kind.ALIVED_VIAL )
        {
            pet = new AlivedVialController( assetManager );
            if ( !showUi ) ( ( AlivedVialController ) pet ).hideUi();
        }
        else if ( petType == Pet.Kind.MONSTER_TRAP )
            pet = new MonsterTrapController( assetManager );
        else if ( petType == Pet.Kind.CHEETAH )
            pet = new CheetahController( assetManager );
        
        if ( pet == null )
            return;
        
        // Bottom-centered 100 scaled units below the top; the battery's act override rewrites the
        // Y every frame, so only the X set here lasts.
        pet.setPosition( getWidth() / 2, getHeight() - ScaleHelper.scale( 100 ), Align.bottom );
        addActor( pet );
    }
    
    public void removePet()
    {
        // Does nothing when no pet is set.
        if ( pet != null )
        {
            pet.remove();
            pet = null;
        }
    }
    
    public void setBoosterMultiplier( float boosterMultiplier )
    {
        // Stored only; a running loop keeps the old value until its current cycle ends and the
        // next one is built.
        this.boosterMultiplier = boosterMultiplier;
    }
    
    public void setDigger( Digger digger )
    {
        // Applies the parts in the order scoop, battery, drill, engine; setPart skips a null,
        // leaving that view as it was.
        setPart( digger.getPartByKind( PartKind.Scoop ) );
        setPart( digger.getPartByKind( PartKind.Battery ) );
        setPart( digger.getPartByKind( PartKind.Drill ) );
        setPart( digger.getPartByKind( PartKind.Engine ) );
        
        // Re-enables engine animation in case setPart built a new engine controller while the
        // digger is animating.
        if ( isAnimated() && engineController != null )
            engineController.setAnimated( true );
    }
    
    public void setPart( Part part )
    {
        // Routes one part to its view by kind; a kind other than the four handled below passes
        // every branch and changes nothing.
        if ( part == null )
            return;
        
        if ( part.getPartKind() == PartKind.Engine )
        {
            // The engine is rebuilt rather than updated: the old controller is disposed and
            // detached before a new one is built from the part.
            if ( engineController != null )
            {
                engineController.dispose();
                engineController.remove();
                engineController = null;
            }
            
            engineController = new BaseEngineController.Builder( part ).build( assetManager );
            
            // The builder may yield no controller; then the digger has no engine, and the later
            // engine checks skip it.
            if ( engineController == null )
                return;
            
            engineController.setTouchable( Touchable.disabled );
            // Top-centered 11 scaled units below the digger's top, inside engineGroup.
            engineController.setPosition( getWidth() / 2, getHeight() - ScaleHelper.scale( 11 ), Align.top );
            engineGroup.addActor( engineController );
        }
        
        if ( part.getPartKind() == PartKind.Scoop )
        {
            // Both scoops show the same part; the left one is mirrored by a negative width, so a
            // width of 60 becomes -60. The check negates only a positive width, so an already
            // negative one is not flipped back.
            leftScoopController.setPart( part );
            if ( leftScoopController.getWidth() > 0 )
                leftScoopController.setWidth( -leftScoopController.getWidth() );
            
            // Each scoop group takes its scoop's size and has its top-left corner 40 scaled units
            // left or right of center and 53 below the top.
            leftScoopGroup.setSize( leftScoopController.getWidth(), leftScoopController.getHeight() );
            leftScoopGroup.setPosition( getWidth() / 2 - ScaleHelper.scale( 40 ), getHeight() - ScaleHelper.scale( 53 ), Align.topLeft );
            
            rightScoopController.setPart( part );
            rightScoopGroup.setSize( rightScoopController.getWidth(), rightScoopController.getHeight() );
            rightScoopGroup.setPosition( getWidth() / 2 + ScaleHelper.scale( 40 ), getHeight() - ScaleHelper.scale( 53 ), Align.topLeft );
        }
        
        if ( part.getPartKind() == PartKind.Battery )
        {
            batteryController.setPart( part );
            // Rest position, 104 scaled units below the top; the battery loop moves between here
            // and 96.
            batteryController.setPosition( getWidth() / 2, getHeight() - ScaleHelper.scale( 104 ), Align.top );
        }
        
        if ( part.getPartKind() == PartKind.Drill )
        {
            drillController.setPart( part );
            // Rest position, 134 below the top; the drilling loop dips from here to 144.
            drillController.setPosition( getWidth() / 2, getHeight() - ScaleHelper.scale( 134 ), Align.top );
        }
        
        if ( isAnimated() && engineController != null )
            engineController.setAnimated( true );
    }
    
    /**
     * Runs only once per instance. Digger changes are handled in the calling thread. Pet changes
     * are posted to the render thread with Gdx.app.postRunnable, because they replace actors.
     * dispose unsubscribes both.
     */
    public void initializeSubscriptions()
    {
        if ( subscriptionsActive )
            return;
        
        diggerChangedSub = CoreManager.getInstance().getGameManager().getState().getDigger().getChangedEvent().subscribe( this::onDiggerUpdate );
        // Refreshes once right away, so the view matches the current digger before any change
        // event fires.
        onDiggerUpdate( null );
        
        petChangeSub = CoreManager.getInstance().getPetManager().getState().getPetChangeEvent()
                .subscribe( v -> Gdx.app.postRunnable( this::onPetChange ) );
        
        subscriptionsActive = true;
    }
    
    private void onPetChange()
    {
        // Rebuilds the pet from the pet manager's active pet; with none active, the old pet just
        // stays removed. setPet is called with its UI shown.
        removePet();
        
        Pet activePet = CoreManager.getInstance().getPetManager().getState().getActivePet();
        if ( activePet == null )
            return;
        
        setPet( activePet.getData().getKind() );
    }
    
    private void createBasePart()
    {
        // Loads the base texture synchronously if it is not loaded yet, so the image can be built
        // right away; finishLoadingAsset blocks until that one asset is ready.
        if ( !assetManager.isLoaded( "sprites/digger/digger_base.png" ) )
        {
            assetManager.load( "sprites/digger/digger_base.png", Texture.class );
            assetManager.finishLoadingAsset( "sprites/digger/digger_base.png" );
        }
        
        baseImage = new Image( assetManager.get( "sprites/digger/digger_base.png", Texture.class ) );
        baseImage.setTouchable( Touchable.disabled );
        ScaleHelper.setSize( baseImage, 6, 100 );
        // Rest position, 63 below the top; the base loop lifts it to 55.
        baseImage.setPosition( getWidth() / 2, getHeight() - ScaleHelper.scale( 63 ), Align.top );
        addActor( baseImage );
    }
    
    private void createScoopParts()
    {
        rightScoopController = new DiggerPartViewController( assetManager );
        // Both scoops pivot about the same origin, 10 and 91 scaled units in; rotateTo in the
        // wings loops and scaleTo in the sweep loops both work about this point.
        rightScoopController.setOrigin( ScaleHelper.scale( 10 ), ScaleHelper.scale( 91 ) );
        
        leftScoopController = new DiggerPartViewController( assetManager );
        leftScoopController.setOrigin( ScaleHelper.scale( 10 ), ScaleHelper.scale( 91 ) );
        
        leftScoopGroup.addActor( leftScoopController );
        rightScoopGroup.addActor( rightScoopController );
    }
    
    private void createBatteryPart()
    {
        // Anonymous subclass so the pet follows the battery: after the battery's own actions run
        // each frame, the pet's Y is set 20 scaled units below the battery's top, so it rises and
        // falls with the battery loop.
        batteryController = new DiggerPartViewController( assetManager )
        {
            @Override
            public void act( float delta )
            {
                super.act( delta );
                
                if ( DiggerController.this.pet == null )
                    return;
                
                DiggerController.this.pet.setY( DiggerController.this.batteryController.getTop() - ScaleHelper.scale( 20 ) );
            }
        };
        batteryController.setTouchable( Touchable.disabled );
        addActor( batteryController );
    }
    
    private void createDrillPart()
    {
        drillController = new DiggerPartViewController( assetManager );
        drillController.setTouchable( Touchable.disabled );
        addActor( drillController );
    }
    
    /**
     * Ignores its argument so it can serve both as the change-event subscriber and as a direct
     * call with null.
     */
    private void onDiggerUpdate( Void anything )
    {
        setDigger( CoreManager.getInstance().getGameManager().getState().getDigger() );
    }
    
    private void startAnimation()
    {
        // Starts the engine and all six loops; each start method returns early if its loop is
        // already running, so a second call does not duplicate loops.
        if ( engineController != null )
            engineController.setAnimated( true );
        
        startLiftAndDropScoopEngineAnimation();
        startScoopWingsAnimations();
        startScoopSweepAnimations();
        startBatteryJumpingAnimation();
        startDrillingAnimation();
        startBaseJumpingAnimation();
    }
    
    private void endAnimation()
    {
        // Only the engine stops here; the other loops see animated false in their run step and end
        // after their current cycle, which finishes back at the rest pose.
        if ( engineController != null )
            engineController.setAnimated( false );
    }
    
    private void startLiftAndDropScoopEngineAnimation()
    {
        // One cycle lifts scoopAndEngineGroup 5 scaled units and drops it back, 0.08 s each way at
        // multiplier 1, so 0.16 s per cycle. The run step removes the finished action, clears the
        // field and, while still animated, starts a new cycle built with the current
        // boosterMultiplier; every loop below follows this pattern.
        if ( liftAndDropScoopEngineAction != null )
            return;
        
        if ( !isAnimated() )
            return;
            
        liftAndDropScoopEngineAction = sequence(
                moveTo( 0, ScaleHelper.scale( 5 ), 0.08f * boosterMultiplier, Interpolation.bounceOut ),
                moveTo( 0, 0, 0.08f * boosterMultiplier, Interpolation.bounceOut ),
                run( () ->
                {
                    scoopAndEngineGroup.removeAction( liftAndDropScoopEngineAction );
                    liftAndDropScoopEngineAction = null;
                    
                    if ( isAnimated() )
                        startLiftAndDropScoopEngineAnimation();
                } ) );
        
        scoopAndEngineGroup.addAction( liftAndDropScoopEngineAction );
    }
    
    private void startScoopWingsAnimations()
    {
        startLeftScoopWingsAnimation();
        startRightScoopWingsAnimation();
    }
    
    private void startLeftScoopWingsAnimation()
    {
        if ( leftScoopAction != null )
            return;
        
        if ( !isAnimated() )
            return;
        
        // Tilts the left scoop to 6 degrees while shifting it 4 scaled units right, then returns
        // both, each half taking 0.16 s at multiplier 1.
        leftScoopAction = sequence(
                parallel( rotateTo( 6, 0.16f * boosterMultiplier, Interpolation.pow2 ),
                        moveTo( ScaleHelper.scale( 4 ), 0, 0.16f * boosterMultiplier, Interpolation.pow2 ) ),
                parallel( rotateTo( 0, 0.16f * boosterMultiplier, Interpolation.pow2 ),
                        moveTo( 0, 0, 0.16f * boosterMultiplier, Interpolation.pow2 ) ),
                run( () ->
                {
                    leftScoopController.removeAction( leftScoopAction );
                    leftScoopAction = null;
                    
                    if ( isAnimated() )
                        startLeftScoopWingsAnimation();
                } ) );
                
        leftScoopController.addAction( leftScoopAction );
    }
    
    private void startRightScoopWingsAnimation()
    {
        if ( rightScoopAction != null )
            return;
        
        if ( !isAnimated() )
            return;
        
        // Same as the left wings loop, but with -6 degrees and 4 units left.
        rightScoopAction = forever( sequence( 
                parallel( rotateTo( -6, 0.16f * boosterMultiplier, Interpolation.pow2 ),
                        moveTo( ScaleHelper.scale( -4 ), 0, 0.16f * boosterMultiplier, Interpolation.pow2 ) ),
                parallel( rotateTo( 0, 0.16f * boosterMultiplier, Interpolation.pow2 ),
                        moveTo( 0, 0, 0.16f * boosterMultiplier, Interpolation.pow2 ) ),
                run( () ->
                {
                    rightScoopController.removeAction( rightScoopAction );
                    rightScoopAction = null;
                    
                    if ( isAnimated() )
                        startRightScoopWingsAnimation();
                } ) ) );
                
        rightScoopController.addAction( rightScoopAction );
    }
    
    private void startScoopSweepAnimations()
    {
        startLeftScoopSweepAnimation();
        startRightScoopSweepAnimation();
    }
    
    private void startLeftScoopSweepAnimation()
    {
        if ( leftScoopSweepAction != null )
            return;
        
        if ( !isAnimated() )
            return;
        
        // Squeezes the scoop's vertical scale to 0.9 and back, 0.14 s each way; it runs at the
        // same time as the wings loop on the same actor.
        leftScoopSweepAction = forever( sequence( scaleTo( 1, 0.9f, 0.14f * boosterMultiplier, Interpolation.pow2 ),
                scaleTo( 1, 1, 0.14f * boosterMultiplier, Interpolation.pow2 ), run( () ->
                {
                    leftScoopController.removeAction( leftScoopSweepAction );
                    leftScoopSweepAction = null;
                    
                    if ( isAnimated() )
                        startLeftScoopSweepAnimation();
                } ) ) );
                
        leftScoopController.addAction( leftScoopSweepAction );
    }
    
    private void startRightScoopSweepAnimation()
    {
        if ( rightScoopSweepAction != null )
            return;
        
        if ( !isAnimated() )
            return;
            
        // Same sweep for the right scoop.
        rightScoopSweepAction = forever( sequence( scaleTo( 1, 0.9f, 0.14f * boosterMultiplier, Interpolation.pow2 ),
                scaleTo( 1, 1, 0.14f * boosterMultiplier, Interpolation.pow2 ), run( () ->
                {
                    rightScoopController.removeAction( rightScoopSweepAction );
                    rightScoopSweepAction = null;
                    
                    if ( isAnimated() )
                        startRightScoopSweepAnimation();
                } ) ) );
                
        rightScoopController.addAction( rightScoopSweepAction );
    }
    
    private void startBatteryJumpingAnimation()
    {
        if ( batteryJumpingAction != null )
            return;
        
        if ( !isAnimated() )
            return;
            
        // Moves the battery's top from 104 to 96 scaled units below the digger's top and back,
        // 0.08 s each way; targets are computed from the current size when each cycle is built.
        batteryJumpingAction = forever( sequence( 
                moveToAligned( getWidth() / 2, getHeight() - ScaleHelper.scale( 96 ), Align.top, 0.08f * boosterMultiplier,
                        Interpolation.pow2 ),
                moveToAligned( getWidth() / 2, getHeight() - ScaleHelper.scale( 104 ), Align.top, 0.08f * boosterMultiplier,
                        Interpolation.pow2 ),
                run( () ->
                {
                    batteryController.removeAction( batteryJumpingAction );
                    batteryJumpingAction = null;
                    
                    if ( isAnimated() )
                        startBatteryJumpingAnimation();
                } ) ) );
                
        batteryController.addAction( batteryJumpingAction );
    }
    
    private void startDrillingAnimation()
    {
        if ( drillingAction != null )
            return;
        
        if ( !isAnimated() )
            return;
            
        // Dips the drill 10 scaled units, from 134 to 144 below the top, over 0.25 s with the
        // elastic-in curve, then returns over 0.25 s with elastic-out.
        drillingAction = forever( sequence(
                moveToAligned( getWidth() / 2, getHeight() - ScaleHelper.scale( 144 ), Align.top, 0.25f * boosterMultiplier,
                        DRILL_FIRST_INTERPOLATION ),
                moveToAligned( getWidth() / 2, getHeight() - ScaleHelper.scale( 134 ), Align.top, 0.25f * boosterMultiplier,
                        DRILL_SECOND_INTERPOLATION ),
                run( () ->
                {
                    drillController.removeAction( drillingAction );
                    drillingAction = null;
                    
                    if ( isAnimated() )
                        startDrillingAnimation();
                } ) ) );
                
        drillController.addAction( drillingAction );
    }
    
    private void startBaseJumpingAnimation()
    {
        if ( baseJumpingAction != null )
            return;
        
        if ( !isAnimated() )
            return;
            
        // Each move waits a fixed 0.2 s that boosterMultiplier does not scale, then moves for 0.2
        // s scaled, so a cycle lasts 0.8 s at multiplier 1 and 0.6 s at 0.5.
        this.baseJumpingAction = forever( sequence(
                delay( 0.2f,
                        moveToAligned( getWidth() / 2, getHeight() - ScaleHelper.scale( 55 ), Align.top, 0.2f * boosterMultiplier,
                                Interpolation.pow2 ) ),
                delay( 0.2f,
                        moveToAligned( getWidth() / 2, getHeight() - ScaleHelper.scale( 63 ), Align.top, 0.2f * boosterMultiplier,
                                Interpolation.pow2 ) ),
                run( () ->
                {
                    baseImage.removeAction( baseJumpingAction );
                    baseJumpingAction = null;
                    
                    if ( isAnimated() )
                        startBaseJumpingAnimation();
                } ) ) );
                
        baseImage.addAction( baseJumpingAction );
    }
    
    // region Disposable
    
    @Override
    public void dispose()
    {
        // The subscriptions exist only after initializeSubscriptions, so they are unsubscribed
        // only then; the engine is disposed and detached as in setPart.
        if ( subscriptionsActive )
        {
            diggerChangedSub.unsubscribe();
            petChangeSub.unsubscribe();
        }
        
        if ( engineController != null )
        {
            engineController.dispose();
            engineController.remove();
            engineController = null;
        }
    }
    
    // endregion
}
