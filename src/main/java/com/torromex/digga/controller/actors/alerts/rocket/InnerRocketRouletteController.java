/*
 * Builds and animates the roulette wheel. A fixed outer group holds a shadow, a centre point and a
 * pin above the centre. An inner group holds the background, one element view per possible outcome
 * and the separators, and it is the only part that rotates. The constructor lays everything out
 * from the rocket manager's outcome list, tells the listener the spin has started and queues a
 * rotate action toward the given outcome. When the action sequence ends, showResult folds the
 * rotation into 0–360 and reports the finish, and on every frame act counter-rotates the element
 * views so they stay upright.
 */
package com.torromex.digga.controller.actors.alerts.rocket;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.Pair;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.rocket.RocketRouletteOutcome;

import java.util.ArrayList;
import java.util.List;

public class InnerRocketRouletteController extends Group {

	/**
	 * Bounds, in seconds, for the corrective turn in screwUpToNeededOutcome.
	 */
	private static final float SCREW_UP_MAX_TIME = 1.5f;
	private static final float SCREW_UP_MIN_TIME = 0.7f;
	/**
	 * Negative, so the constructor's spin goes clockwise and falls in the fastest branch of
	 * rotateToOutcome; it is also the divisor for the corrective turn time.
	 */
	private static final float SCREW_UP_ANGULAR_SPEED = -45f;


	/**
	 * Number of element slots: outcomes beyond this count get no view, and slots beyond the
	 * outcome count stay hidden or unset.
	 */
	private static final int ELEMENTS_COUNT = 3;
	
	private Group wheelInnerGroup;
	private RocketRouletteElementView[] wheelElements = new RocketRouletteElementView[ELEMENTS_COUNT];
	private Group wheelGroup;

	// STATE
	private RocketRouletteControllerListener listener;

	private TextureAtlas atlas;
	
	InnerRocketRouletteController(float width, float height, TextureAtlas atlas, RocketRouletteControllerListener listener, RocketRouletteOutcome outcome) {
		super();

		this.listener = listener;
		
		setSize(width, height);
		
		this.atlas = atlas;

		// Side of the square wheel groups, taken as the smaller screen dimension.
		float shadow = Math.min(width, height);
		
		wheelGroup = new Group();
		wheelGroup.setSize(shadow, shadow);
		wheelGroup.setPosition(getWidth() / 2.0f, getHeight() / 2.0f, Align.center);
		addActor(wheelGroup);

		Image shadowImage = new Image(atlas.findRegion("rocketroulette_shadowed"));
		shadowImage.setSize(scaleSize(240), scaleSize(252));
		shadowImage.setPosition(wheelGroup.getWidth() / 2.0f, wheelGroup.getHeight() / 2.0f - scaleSize(6), Align.center);
		wheelGroup.addActor(shadowImage);

		wheelInnerGroup = new Group();
		wheelInnerGroup.setSize(wheelGroup.getWidth(), wheelGroup.getHeight());
		// Origin at the centre, so rotation turns the inner group about the wheel's middle.
		wheelInnerGroup.setOrigin(wheelGroup.getWidth() / 2.0f, wheelGroup.getHeight() / 2.0f);
		wheelGroup.addActor(wheelInnerGroup);

		Image bgImage = new Image(atlas.findRegion("rocketroulette_bg"));
		bgImage.setSize(scaleSize(200), scaleSize(200));
		bgImage.setPosition(wheelGroup.getWidth() / 2.0f, wheelGroup.getHeight() / 2.0f, Align.center);
		wheelInnerGroup.addActor(bgImage);
		
		Image point = new Image(atlas.findRegion("rocketroulette_point"));
		point.setSize(scaleSize(40), scaleSize(40));
		point.setPosition(wheelGroup.getWidth() / 2.0f, wheelGroup.getHeight() / 2.0f, Align.center);
		wheelGroup.addActor(point);

		Image pin = new Image(atlas.findRegion("rocketroulette_pin"));
		pin.setSize(scaleSize(40), scaleSize(57));
		// The pin sits above the centre, so whichever outcome is rotated to the top is the one it
		// points at.
		pin.setPosition(wheelGroup.getWidth() / 2.0f, wheelGroup.getHeight() / 2.0f + scaleSize(87), Align.bottom);
		wheelGroup.addActor(pin);

		// Layout must come before the spin, because rotateToOutcome animates the inner group that
		// this fills.
		updateOutcomes();

		this.listener.fortuneWheelStartSpin();
		rotateToOutcome(outcome, SCREW_UP_ANGULAR_SPEED);
	}
	
	// PUBLIC METHODS
	@Override
	public void act(float delta) {
		super.act(delta);
		// Runs after super.act, so the counter-rotation uses the rotation the actions set for this
		// frame.
		normalizeItemsAngle();
	}
	
	// PRIVATE METHODS
	private void updateOutcomes() {
		// Radius from the centre at which element views are placed.
		float delta = getGameWidth() * 0.200f;
		float centerX = wheelGroup.getWidth() / 2.0f;
		float centerY = wheelGroup.getHeight() / 2.0f;
		
		List<RocketRouletteOutcome> outcomes = getPossibleOutcomes();
		// Tracks the index and probability of the least likely outcome; the <= test gives ties to
		// the later index, e.g. probabilities 0.5, 0.2, 0.2 mark index 2. Reading index 0 needs a
		// non-empty list.
		Pair<Integer, Float> toRed = new Pair<>(0, outcomes.get(0).getProbability());
		float sAngle = 180.0f - outcomes.get(0).getAngleInterval() / 2.0f;
		
		for (int i = 0; i < ELEMENTS_COUNT; i++) {
			RocketRouletteOutcome oc = outcomes.size() > i ? outcomes.get(i) : null;
			
			if (oc == null) {
				if (wheelElements[i] != null) {
					wheelElements[i].setVisible(false);
				}
			} else {
				if (wheelElements[i] == null) {
					wheelElements[i] = new RocketRouletteElementView();
					wheelElements[i].setSize(scaleSize(64), scaleSize(64));
					wheelElements[i].setOrigin(Align.center);
					wheelInnerGroup.addActor(wheelElements[i]);
				}

				if (outcomes.get(i).getProbability() <= toRed.value) {
					toRed = new Pair<>(i, outcomes.get(i).getProbability());
				}
				
				wheelElements[i].setupFromOutcome(oc);
				wheelElements[i].setVisible(true);
				// An outcome angle a puts the element at offset (-cos a, -sin a)·delta, i.e. at
				// direction 180+a; a = 0 lands it left of the centre.
				wheelElements[i].setPosition(
						centerX - MathUtils.cos(-oc.getAngle() * MathUtils.degreesToRadians) * delta,
						centerY + MathUtils.sin(-oc.getAngle() * MathUtils.degreesToRadians) * delta,
						Align.center
				);
				wheelElements[i].setRotation(oc.getAngle());

				// separator
				Image separator = new Image(atlas.findRegion("rocketroulette_separator"));
				separator.setSize(getGameWidth() / 4.0f, scaleSize(5));
				separator.setPosition(
						wheelGroup.getWidth() / 2.0f,
						wheelGroup.getHeight() / 2.0f,
						Align.left);
				// The separator's left end sits on the centre and its origin is there, so it
				// radiates from the middle at sAngle. Starting half the first interval before 180°
				// and advancing by each outcome's interval draws the slice borders.
				separator.setOrigin(0, 0);
				separator.setRotation(sAngle);
				sAngle += oc.getAngleInterval();
				wheelInnerGroup.addActor(separator);
			}
		}

		// Only the least likely outcome's labels turn red.
		wheelElements[toRed.key].paintItRed();
	}

	/**
	 * Spins to a random point inside the stop outcome's slice, then hands off to
	 * screwUpToNeededOutcome for any final correction.
	 */
	private void rotateToOutcome(RocketRouletteOutcome outcome, float initialAngularSpeed) {
		List<RocketRouletteOutcome> outcomes = getPossibleOutcomes();

		int oIndex = outcomes.indexOf(outcome);
		float angle;
		RocketRouletteOutcome stoppedOutcome = findStopOutcome(oIndex, outcomes);
		// A rotation of -a - 90 carries direction 180+a to 90°, the top under the pin. The random
		// term keeps the stop within 45% of the interval either side of the slice centre.
		float winStopAngle = -stoppedOutcome.getAngle() + MathUtils.random(-1.0f, 1.0f) * stoppedOutcome.getAngleInterval() * 0.45f - 90.0f;
		// Example: outcome angle 120 at speed -45 gives -120 - 90 - 1440 = -1650, four clockwise
		// turns plus the offset.
		float winAngle = -outcome.getAngle() - 90.0f;
		float timeSpeed = 6;

		// Faster starting speeds add more whole turns in the speed's direction and set the
		// duration: below 7, one turn in 6 s; below 15, one turn in 4 s; below 30, two turns in 5
		// s; otherwise four turns in 6 s.
		if (Math.abs(initialAngularSpeed) < 7) {
			winStopAngle += Math.signum(initialAngularSpeed) * 360;
			winAngle += Math.signum(initialAngularSpeed) * 360;
		} else if (Math.abs(initialAngularSpeed) < 15) {
			winStopAngle += Math.signum(initialAngularSpeed) * 360;
			winAngle += Math.signum(initialAngularSpeed) * 360;
			timeSpeed = 4;
		} else if (Math.abs(initialAngularSpeed) < 30) {
			winStopAngle += Math.signum(initialAngularSpeed) * 720;
			winAngle += Math.signum(initialAngularSpeed) * 720;
			timeSpeed = 5;
		} else {
			winStopAngle += Math.signum(initialAngularSpeed) * 720 * 2;
			winAngle += Math.signum(initialAngularSpeed) * 720 * 2;
		}

		angle = winStopAngle;
		float finalAngle = angle;

		final float finalWinAngle = winAngle;
		final boolean clockwise = initialAngularSpeed < 0;
		wheelInnerGroup.addAction(
				Actions.sequence(
						Actions.rotateTo(angle, timeSpeed, Interpolation.pow5Out),
						Actions.run(() -> screwUpToNeededOutcome(outcome, stoppedOutcome, finalAngle, finalWinAngle, clockwise))
				)
		);
	}

	/**
	 * Runs when the first spin stops. It compares the outcomes by reference; if they differ, it
	 * turns the wheel to the exact needed angle after a short pause, then reports.
	 */
	private void screwUpToNeededOutcome(RocketRouletteOutcome neededOutcome, RocketRouletteOutcome originOutcome, float startAngle, float neededAngle, boolean clockwise) {
		if (neededOutcome == originOutcome) {
			// we are in the needed outcome, end rotation
			showResult();
			return;
		}
		float angle = neededAngle;
		// SCREW_UP_ANGULAR_SPEED is negative, so this quotient is never positive and the clamp
		// below gives SCREW_UP_MIN_TIME, 0.7 s.
		float screwTimeToLived = Math.abs(neededAngle - startAngle) / SCREW_UP_ANGULAR_SPEED;

		float time = Math.min(Math.max(screwTimeToLived, SCREW_UP_MIN_TIME), SCREW_UP_MAX_TIME);

		wheelInnerGroup.addAction(
				Actions.sequence(
						Actions.delay(0.05f),
						Actions.rotateTo(angle, time, Interpolation.pow2),
						Actions.run(this::showResult)
				)
		);
	}

	/**
	 * Weighted pick over a list that holds only outcomes.get(oIndex): randSum is at most that
	 * outcome's probability, which currentSum reaches on the first pass, so that element is
	 * returned. An oIndex of -1 makes get throw.
	 */
	private RocketRouletteOutcome findStopOutcome(int oIndex, List<RocketRouletteOutcome> outcomes) {
		List<RocketRouletteOutcome> possibilityRequests = new ArrayList<>(outcomes.size());
		possibilityRequests.add(outcomes.get(oIndex));
		float possibilitiesSum = possibilityRequests.get(0).getProbability();
		float randSum = MathUtils.random() * possibilitiesSum;
		float currentSum = 0;

		for (RocketRouletteOutcome r : possibilityRequests) {
			currentSum += r.getProbability();
			if (currentSum >= randSum) {
				return r;
			}
		}

		return possibilityRequests.get(0);
	}

	private void showResult() {
		// Only whole turns are removed, so the wheel looks the same when the finish is reported.
		setupWheelNormalAngle();
		this.listener.fortuneWheelFinishSpin();
	}
	
	private void setupWheelNormalAngle() {
		wheelInnerGroup.setRotation(normalizeAngle(wheelInnerGroup.getRotation()));
	}
	
	/**
	 * Adds or subtracts whole turns until the angle lies in 0 to 360 inclusive, e.g. -1650 becomes
	 * 150 after five additions.
	 */
	private float normalizeAngle(float angle) {
		while (angle < 0) {
			angle += 360;
		}
		
		while (angle > 360) {
			angle -= 360;
		}
		
		return angle;
	}
	
	private void normalizeItemsAngle() {
		for (int i = 0; i < ELEMENTS_COUNT; i++) {
			// Slots left unset when there are fewer outcomes are skipped.
			if (wheelElements[i] != null) {
				// Negating the group's rotation cancels it on screen, which overrides the angle
				// set in updateOutcomes from the first frame on.
				wheelElements[i].setRotation(-wheelInnerGroup.getRotation());
			}
		}
	}

	private List<RocketRouletteOutcome> getPossibleOutcomes() {
		// Queried from the rocket manager on each call rather than cached.
		return CoreManager.getInstance().getRocketManager().getPossibleOutcomes();
	}

	// HELPERS
	private float scaleSize(float size) {
		return ScaleHelper.scale(size);
	}

	// INTERFACE
	public interface RocketRouletteControllerListener {
		void fortuneWheelStartSpin();
		void fortuneWheelFinishSpin();
	}

	private static float getGameWidth() {
		return DiggerGame.getGameWidth();
	}
}
