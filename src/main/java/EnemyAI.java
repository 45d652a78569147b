/*
 * Drives the per-tick behaviour and drawing of the non-player actors, picking a routine from
 * GameCanvas.behaviorIds by class id: health and energy pickups, timed damage areas, linked
 * switches, spawners, camera zones, climbables, ropes, input prompts, a pursuer that charges the
 * player, and a large enemy state machine. Most routines run a one-time set-up pass while flag
 * 1074266112 is set, copying settings from global slots into timers and stats. On later ticks they
 * test box overlaps against GameCanvas.player and change its state, health, camera, climb or rope
 * fields. The enemy machine takes its animations from the stateAnimations table by variant and
 * state, and picks moves with the range, patrol-limit, taunt and attack helpers at the end. paint
 * draws a rope as a chain of segments and every other actor as one sprite, and the two static
 * flags carry prompt and charge state across ticks and into drawing.
 */
import javax.microedition.lcdui.Graphics;

public final class EnemyAI extends Actor {
	/**
	 * Static, so every prompt instance shares it. handlePrompt sets it when the dismiss key is
	 * pressed, and on its next call clears it, resets Input and removes the prompt, so dismissal
	 * takes effect one call later.
	 */
	private static boolean pendingExit;
	/**
	 * Static and shared by all instances: the charging routine raises it in its state 5 and lowers
	 * it when that state's animation ends, and paint reads it to draw class 47 at a fixed screen
	 * spot instead of its world position.
	 */
	private static boolean charging = false;
	
	/**
	 * Set when the enemy sights the player, and cleared on losing sight, on death or on a blocked
	 * top. State 15 reads it to pick between chasing (state 2) and idling (state 0).
	 */
	private boolean aggressive = false;
	/**
	 * Set when a chasing enemy loses sight of the player; from then on a patrolling enemy at a
	 * safe edge may turn around on a random roll.
	 */
	private boolean alerted = false;
	/**
	 * Variant 0 attacks only: stays true while the follow-up animation subState + 1 plays after a
	 * swing that touched the player, and is cleared when that follow-up ends.
	 */
	private boolean retreating = false;
	/**
	 * Variant 0 attacks only: set when the enemy touches the player during the first swing, and
	 * consumed when that swing's animation ends.
	 */
	private boolean flanking = false;
	/**
	 * Set together with subState when a locked attack starts from state 11 or 17. While it is set,
	 * state 3 only waits for flag 1140850688, then clears it and moves to state 4.
	 */
	private boolean lockedAction = false;  // the current attack animation has to finish first
	/**
	 * Ticks counted before an inactive enemy activates. The set-up pass resets it to 0, and it is
	 * compared with timers[9] or timers[10] depending on the trigger type in timers[8].
	 */
	private int stepCounter = 0;
	/**
	 * Animation index of the current attack, chosen by tryAttackMove or by states 11, 17 and
	 * 18–20. Attack code derives later animations from it, e.g. variant 0 plays subState + 1 as a
	 * follow-up and subState + 2 to recover.
	 */
	private int subState;

	// Animation index per enemy variant (row, timers[7]) and AI state (column)
	private static int[][] stateAnimations = {
		{4, 5, 4, 8, 10, 0, 17, 19, 7, 15, 4, 16, 5, 4, 4, 6, 4},
		{4, 5, 4, 9, 10, 0, 15, 21,  7, 13, 20, 14,  5, 18, 19, 6, 17},
		{4, 5, 4, 9,  4, 0, 16, 26, 8, 14, 21, 15,  5, 19, 20, 4, 18, 6, 22, 23, 24, 25}
	};

	/**
	 * After the base reset, an actor whose class has class flag 2 also gets its collision reset
	 * and bit 0x1000000 set in physicsFlags.
	 */
	final void reset() {
		super.reset();
		if (hasClassFlag(2)) {
			this.resetCollision();
			this.physicsFlags |= 0x1000000;
		}
	}

	/**
	 * Maps a direction index to a key test: 0 and 3 accept a fresh press or a key repeat, 1 and 2
	 * need the key held, and any other index never matches. handlePrompt passes its actionId, so
	 * each prompt's action chooses the key that dismisses it.
	 */
	private static boolean isDirectionPressed(int direction) {
		switch (direction) {
			case 0:
				return Input.isPressed(16384) || Input.isRepeated(16384);
			case 1:
				return Input.isDown(16384);
			case 2:
				return Input.isDown(8);
			case 3:
				return Input.isPressed(16) || Input.isRepeated(16);
			default:
				return false;
		}
	}

/**
 * Runs once per tick for each actor, and only while GameCanvas.gameState is 4. Nothing follows the
 * outer switch, so break, break dispatch and return all end the tick; each routine must finish its
 * work before leaving.
 */
final void think() {
	if (GameCanvas.gameState != 4) {
		return;
	}

	// tryAttach gets the first chance at the tick; when it returns true no behaviour below runs.
	if (GameCanvas.gameState != 13 && GameCanvas.gameState != 14 && this.tryAttach()) {
		return;
	}

	if (this.hasFlag(-2147483616)) {
		return;
	}

	// Nested switches leave the whole behaviour through this label with break dispatch.
	dispatch:
	switch (GameCanvas.behaviorIds[this.classId]) {
		case 1:
			this.claimTarget();
			return;
		// The set-up pass copies two linked actor ids from slots 16399 and 16400 into timers[0]
		// and timers[1], drops the actor with fallStep and starts it in state 0. Nothing else
		// happens on that tick.
		case 2: {
			if (this.hasFlag(1074266112)) {
				this.clearFlag(1074266112);
				this.timers[0] = this.getGlobalSlot(16399);
				this.timers[1] = this.getGlobalSlot(16400);
				this.fallStep();
				this.setState(0);
				break;
			}
			if (this.hasClassFlag(2)) {
				this.updatePhysics();
			}
			// State 0 links the player with mode 1 inside area 16, else mode 2. Losing solidAhead
			// switches to state 2.
			switch (this.state) {
				case 0:
					// exportBox fills scratchBoxB with box 1 for the boxInside test just below.
					// The linked-actor block further down refills scratchBoxB with another box, so
					// these two uses must stay in this order.
					this.exportBox(1, scratchBoxB);
					if (!solidAhead) {
						this.setState(2);
						this.startAnimation(2);
						GameCanvas.player.setGroundLink(2, this);
					} else if (GameCanvas.player.boxInside(this.posX, this.posY, scratchBoxB, 16)) {
						GameCanvas.player.setGroundLink(1, this);
					} else {
						GameCanvas.player.setGroundLink(2, this);
					}
					// A positive timers[0] names a linked actor, spawned if needed. While its box
					// 1 meets this one, it moves from animation 0 to 1 once; while they are apart
					// it is set back to animation 0 on every tick.
					if (this.timers[0] > 0) {
						Actor lifeActor = this.getOrSpawn(this.timers[0], true);
						this.copyBox(1, scratchBoxA);
						lifeActor.copyBox(1, scratchBoxB);
						if (Geometry.overlaps(scratchBoxA, scratchBoxB)) {
							if (lifeActor.actionId == 0) {
								lifeActor.startAnimation(1);
								break;
							}
							break dispatch;
						}
						lifeActor.startAnimation(0);
						break dispatch;
					}
					break;
				case 2:
					// While the actor from timers[1] overlaps this one, its stats[0] is zeroed and
					// flag 1074790400 set. The enemy routine in this class reads that flag with
					// stats[0] at or below 0 as a kill and switches to its dying state 6.
					if (this.timers[1] > 0) {
						Actor lifeActor = this.getOrSpawn(this.timers[1], true);
						this.copyBox(1, scratchBoxA);
						lifeActor.copyBox(1, scratchBoxB);
						if (Geometry.overlaps(scratchBoxA, scratchBoxB)) {
							lifeActor.stats[0] = 0;
							lifeActor.setFlag(1074790400);
						}
					}
					if (solidAhead) {
						this.setState(0);
						this.startAnimation(0);
						break dispatch;
					}
					break;
				case 3:
					if (this.hasFlag(1140850688)) {
						this.deactivate(false);
					}
					break;
				default:
					break;
			}
			return;
		}
		// On set-up, an action 3 actor moves so that posY sits one pixel above its slot box. The
		// subtraction binds before the shift, so a box top of 100 gives posY = 99 << 8 = 25344.
		case 4: {
			if (this.hasFlag(1074266112)) {
				if (this.actionId == 3) {
					Actor.loadSlotBox(this.actorId, scratchBoxA);
					this.posY = scratchBoxA[1] - 1 << 8;
				}
				this.clearFlag(1074266112);
			}
			Player p = GameCanvas.player;
			Actor.loadSlotBox(this.actorId, scratchBoxA);
			if (this.actionId == 3) {
				// For action 3 the test box is raised by 2 pixels, so a player standing just above
				// its top still meets it.
				scratchBoxA[1] -= 2;
			}
			p.copyBox(1, scratchBoxB);
			// A climb starts when the boxes meet and the player is not already climbing; for
			// action 4 it also starts in state 20. For action 3, a player in state 5 or 6 must
			// also be within 50 pixels of its top.
			if ((!p.climbing && this.actionId != 4 || this.actionId == 4 && p.state == 20)
					&& Geometry.overlaps(scratchBoxA, scratchBoxB)
					&& (this.actionId != 3 || p.state != 5 && p.state != 6
							|| Math.abs(scratchBoxA[1] - scratchBoxB[1]) <= 50)) {
				// The climb bounds are stored in position units, which are pixels shifted left by
				// 8, to match posX and posY.
				p.climbing = true;
				p.climbType = this.actionId;
				p.climbDir = this.facingSign();
				p.climbX = this.posX;
				p.climbY = this.posY;
				p.climbLeft = (scratchBoxA[0] << 8);
				p.climbTop = (scratchBoxA[1] << 8);
				p.climbRight = (scratchBoxA[2] << 8);
			}
			return;
		}
		// The set-up pass copies slots 16399–16406 into timers[0]–timers[7], and class 5 also gets
		// stats[0] = 1. Later, timers[8] counts the spawns already made and timers[9] the usable
		// spawn slots.
		case 5:
		case 6: {
			if (this.hasFlag(1074266112)) {
				this.timers[0] = this.getGlobalSlot(16399);
				this.timers[1] = this.getGlobalSlot(16400);
				this.timers[2] = this.getGlobalSlot(16401);
				this.timers[3] = this.getGlobalSlot(16402);
				this.timers[4] = this.getGlobalSlot(16403);
				this.timers[5] = this.getGlobalSlot(16404);
				this.timers[6] = this.getGlobalSlot(16405);
				this.timers[7] = this.getGlobalSlot(16406);
				if (this.classId == 5) {
					this.stats[0] = 1;
				}
				// timers[9] counts the configured spawn slots
				for (int i = 0; i < 3; i++) {
					if (this.timers[i + 3] >= 0) {
						this.timers[9]++;
					}
				}
				this.clearFlag(1074266112);
				break;
			}
			Player playerActor = GameCanvas.player;
			// Within this routine idleTicks grows by frameStep each tick and is reset only when a
			// spawn is made, so it measures time since the last spawn.
			this.idleTicks += this.frameStep();
			if (this.actionId == 6) {
				if (this.timers[0] != 0 && this.boxIntersects(playerActor)) {
					this.startAnimation(5);
				}
				break;
			}
			// Action 2 with a non-zero timers[0] warps the player when key 1 is pressed while
			// overlapping. With timers[0] zero it spawns actors instead, as long as timers[1] is
			// non-zero.
			if (this.actionId == 2) {
				if (this.timers[0] != 0) {
					if (this.overlapsBox(playerActor) && Input.isPressed(1)) {
						// warpFlip records whether timers[7] is positive. The player is snapped to
						// warpOriginX, this actor's x, just before state 45 starts.
						if (this.timers[7] > 0) {
							playerActor.warpFlip = true;
						} else {
							playerActor.warpFlip = false;
						}
						playerActor.warpOriginX = this.posX;
						// With timers[6] non-negative the warp goes to the actor it indexes. If
						// that actor is absent, the target falls back to this actor's own
						// position. State 45 is entered only once, so holding the key does not
						// restart the warp.
						if (this.timers[6] >= 0) {
							Actor target;
							if (GameCanvas.actorSlots[this.timers[6]] >= 0
									&& (target = GameCanvas.actors[GameCanvas.actorSlots[this.timers[6]]]) != null) {
								playerActor.warpTargetX = target.posX;
								playerActor.warpTargetY = target.posY;
								if (playerActor.state != 45) {
									playerActor.posX = playerActor.warpOriginX;
									playerActor.setState(45);
									playerActor.startAnimation(ActionTable.actions[45][0]);
									playerActor.setFlag(1107296256);
									GameCanvas.setPhase(2);
									playerActor.enterState();
									GameCanvas.setPaused(false);
									break;
								}
							} else {
								playerActor.warpTargetX = this.posX;
								playerActor.warpTargetY = this.posY;
							}
						}
					}
				} else if (this.timers[1] != 0 && this.timers[8] < this.timers[9]
						&& this.idleTicks >= this.timers[2] * 3) {
					// Spawning waits until idleTicks reaches three times timers[2]; with timers[2]
					// = 10, that is 30 ticks. Each call spawns at most one actor, scanning from
					// index timers[8], and nothing more spawns once timers[8] reaches timers[9].
					for (int i = this.timers[8]; i < this.timers[9]; i++) {
						Actor spawned;
						// The spawned actor is turned toward the player and given flag
						// -2147483640. If it runs the enemy routine, that flag marks it active, so
						// it skips the trigger wait. timers[8]++ moves the scan past this slot.
						if (this.timers[i + 3] >= 0 && (spawned = this.getOrSpawn(this.timers[i + 3], true)) != null) {
							spawned.faceActor(playerActor);
							spawned.setFlag(-2147483640);
							spawned.startAnimation(spawned.actionId);
							this.idleTicks = 0;
							this.timers[8]++;
							return;
						}
					}
					return;
				}
			}
			return;
		}
		// The set-up pass keeps the linked actor id from slot 16399 in timers[0]. After that, the
		// linked actor's animation follows this actor's action: 0 for 0, 1 for 1 and 2 for 2.
		case 7:
		case 8: {
			if (this.hasFlag(1074266112)) {
				this.clearFlag(1074266112);
				this.timers[0] = this.getGlobalSlot(16399);
				break;
			}
			Player p = GameCanvas.player;
			if (this.actionId == 0) {
				// Only class 8 reacts to the player. An overlap plus key 16384 puts the player
				// into state 49, resets the linked actor to animation 0 and advances this actor to
				// animation 1.
				if (this.classId == 8 && this.boxIntersects(p) && Input.isPressed(16384)) {
					p.setState(49);
					p.startAnimation(ActionTable.actions[49][0]);
					Actor s = this.getOrSpawn(this.timers[0], true);
					s.startAnimation(0);
					this.startAnimation(1);
				} else {
					Actor s = this.getOrSpawn(this.timers[0], true);
					s.startAnimation(0);
				}
			}
			if (this.actionId == 1) {
				Actor s = this.getOrSpawn(this.timers[0], true);
				s.startAnimation(1);
				this.startAnimation(2);
			}
			if (this.actionId == 2) {
				Actor s = this.getOrSpawn(this.timers[0], true);
				s.startAnimation(2);
			}
			return;
		}
		// The set-up pass takes stats[0] from slot 16400 and saves the starting facing in
		// timers[0]. Action 0 keeps reapplying that facing, and the defeating hit restores it.
		case 9:
		case 10: {
			if (this.hasFlag(1074266112)) {
				this.stats[0] = this.getGlobalSlot(16400);
				this.timers[0] = this.facingSign();
				this.clearFlag(1074266112);
				break;
			}
			Actor p = GameCanvas.player;
			this.posX += this.velX;
			if (this.actionId == 0) {
				this.faceToward(this.timers[0]);
				// A hit needs both box checks: boxIntersects first, then this actor's box 1
				// against the player's box 2, while the player is in state 8.
				if (this.boxIntersects(p)) {
					this.copyBox(1, scratchBoxA);
					p.copyBox(2, scratchBoxB);
					if (p.state == 8 && Geometry.overlaps(scratchBoxA, scratchBoxB)) {
						this.startAnimation(5);
					}
				}
			}
			if (this.actionId == 5 && this.hasFlag(1140850688)) {
				this.startAnimation(0);
				// Each hit takes 10, so a stats[0] of 30 falls after three hits. A hit counts only
				// in state 8, with the player's box 2 meeting this actor's box 1.
				this.stats[0] -= 10;
				if (this.stats[0] <= 0) {
					this.startAnimation(1);
					this.faceToward(this.timers[0]);
				}
			}
			// When the defeat animation (action 1) ends, action 2 starts. In action 2 the actor is
			// removed and flag -2147483520 set once idleTicks exceeds 10.
			if (this.actionId == 1 && this.hasFlag(1140850688)) {
				this.startAnimation(2);
			}
			if (this.actionId == 2 && this.idleTicks > 10) {
				this.deactivate(false);
				this.setFlag(-2147483520);
			}
			this.idleTicks++;
			return;
		}
		// The zone wakes when the player's box 1 first meets its slot box, and stays active after
		// that. In set-up, timers[0] and timers[1] choose whether cameraMinX and cameraMinY are
		// set, timers[5] makes the zone hold until its linked actors are beaten, and
		// timers[6]–timers[9] name up to four linked actors.
		case 11: {
			Actor.loadSlotBox(this.actorId, scratchBoxA);
			GameCanvas.player.copyBox(1, scratchBoxB);
			if (this.active || Geometry.overlaps(scratchBoxA, scratchBoxB)) {
				if (!this.active) {
					this.active = !this.active;
				}
				if (this.hasFlag(1074266112)) {
					this.timers[0] = this.getGlobalSlot(16399);
					this.timers[1] = this.getGlobalSlot(16400);
					this.timers[2] = this.getGlobalSlot(16401);
					this.timers[3] = this.getGlobalSlot(16402);
					this.timers[5] = this.getGlobalSlot(16403);
					// Player.platformMode is static and mirrors timers[5] == 1, so the zone that
					// ran its set-up most recently decides it.
					if (this.timers[5] == 1) {
						Player.platformMode = true;
					} else {
						Player.platformMode = false;
					}
					this.timers[6] = this.getGlobalSlot(16404);
					this.timers[7] = this.getGlobalSlot(16405);
					this.timers[8] = this.getGlobalSlot(16406);
					this.timers[9] = this.getGlobalSlot(16407);
					// Each linked actor that exists loses flag -2147483646 and gains 1073742848.
					// In the enemy routine, flag 1073742848 makes clampToBounds run every tick.
					for (int i = 0; i < 4; i++) {
						if (this.timers[6 + i] >= 0) {
							Actor a = this.getLinked(this.timers[6 + i]);
							if (a == null) {
								continue;
							}
							a.clearFlag(-2147483646);
							a.setFlag(1073742848);
						}
					}
					this.clearFlag(1074266112);
				} else if (this.timers[5] != 0) {
					boolean blocked = true;
					for (int i = 0; i < 4; i++) {
						Actor a;
						if (this.timers[6 + i] >= 0 && GameCanvas.actorSlots[this.timers[6 + i]] >= 0
								&& (a = GameCanvas.actors[GameCanvas.actorSlots[this.timers[6 + i]]]) != null
								&& a.stats[0] > 0) {
							blocked = false;
							break;
						}
					}
					if (blocked) {
						this.deactivate(false);
						GameCanvas.player.attachFlagsA = 0;
						this.timers[0] = 0;
						this.timers[1] = 0;
						break;
					}
				}
				Actor.loadSlotBox(this.actorId, scratchBoxA);
				GameCanvas.player.copyBox(1, scratchBoxB);
				// Leaving the zone releases it only when timers[5] is 0 and at least one axis is
				// set. The release clears active and attachFlagsA.
				if (!Geometry.overlaps(scratchBoxA, scratchBoxB)) {
					if (this.timers[5] == 0
							&& (this.timers[0] != 0 || this.timers[1] != 0)) {
						this.active = false;
						GameCanvas.player.attachFlagsA = 0;
					}
					break;
				}
				Actor.loadSlotBox(this.actorId, scratchBoxA);
				if (this.timers[0] == 0 && this.timers[1] == 0) {
					// attachFlagsA layout: the low four bits of timers[2] go to bits 8–11 and
					// those of timers[3] to bits 0–3. Below, 0x1000000 goes with cameraMinX alone,
					// 0x8000000 with cameraMinY alone and 0x2000000 with both. actionId is OR'ed in
					// at bit 24.
					GameCanvas.player.attachFlagsA |= (this.timers[2] & 15) << 8;
					GameCanvas.player.attachFlagsA |= this.timers[3] & 15;
				} else if (this.timers[0] != 0 && this.timers[1] != 0) {
					Actor.cameraMinX = (this.posX >> 8);
					Actor.boundLeft = scratchBoxA[0];
					Actor.boundRight = scratchBoxA[2];
					Actor.cameraMinY = (this.posY >> 8);
					GameCanvas.player.attachFlagsA |= 0x2000000;
				} else if (this.timers[0] != 0) {
					GameCanvas.player.attachFlagsA |= 0x1000000;
					Actor.cameraMinX = (this.posX >> 8);
				} else if (this.timers[1] != 0) {
					GameCanvas.player.attachFlagsA |= 0x8000000;
					Actor.cameraMinY = (this.posY >> 8);
				}
				// With timers[2] = 3, timers[3] = 5 and actionId 0, the free branch gives 0x305.
				// Bits are OR'ed in each tick while the player stays inside, and are cleared only
				// when the zone releases.
				GameCanvas.player.attachFlagsA |= this.actionId << 24;
			}
			return;
		}
		case 12: {
			if (this.hasFlag(1074266112)) {
				this.clearFlag(1074266112);
				break;
			}
			Player playerActor = GameCanvas.player;
			// Even actions are waiting pickups and odd ones play the collected animation. On
			// overlap the effect for the action is applied and animation actionId + 1 starts; the
			// actor is removed with flag -2147483520 once that animation sets flag 1140850688.
			if (this.actionId % 2 == 0) {
				if (this.overlapsBox(playerActor)) {
					if (this.actionId == 0) {
						// Health rises by 50 but never past Player.maxHealth: 80 with a maximum of
						// 100 gives 100, while 30 gives 80.
						GameCanvas.player.stats[0] = GameCanvas.player.stats[0]
								+ 50 > Player.maxHealth ? Player.maxHealth
								: (short) (GameCanvas.player.stats[0] + 50);
					}
					if (this.actionId == 2) {
						GameCanvas.player.stats[0] = GameCanvas.player.stats[0]
								+ 10 > Player.maxHealth ? Player.maxHealth
								: (short) (GameCanvas.player.stats[0] + 10);
					}
					if (this.actionId == 4) {
						GameCanvas.player.stats[0] = Player.maxHealth;
					}
					if (this.actionId == 6) {
						// energy is raised first, then replaced by maxEnergy if it went over: 95
						// with a maximum of 100 becomes 100.
						GameCanvas.energy = (GameCanvas.energy += 10) > GameCanvas.maxEnergy ? GameCanvas.maxEnergy
								: GameCanvas.energy;
					}
					if (this.actionId == 12) {
						// buffCount counts up to 2. A pickup taken at the limit sets stats[13] to
						// 90 instead of 0.
						if (GameCanvas.buffCount < 2) {
							GameCanvas.buffCount++;
							this.stats[13] = 0;
						} else {
							this.stats[13] = 90;
						}
					}
					this.startAnimation(this.actionId + 1);
					break;
				}
			} else if (this.hasFlag(1140850688)) {
				this.deactivate(false);
				this.setFlag(-2147483520);
			}
			return;
		}
		case 13: {
			if (this.hasFlag(1074266112)) {
				this.clearFlag(1074266112);
				this.timers[0] = this.actionId;
				// Actions 9, 10, 13 and 14 start in state 1 with flag -2147483640 set. Any other
				// action waits in state 0 and is restored from timers[0] after animation 16.
				if (this.actionId != 10 && this.actionId != 13
						&& this.actionId != 14
						&& this.actionId != 9) {
					this.setState(0);
					break;
				}
				this.setState(1);
				this.setFlag(-2147483640);
				break;
			}
			// hit is sampled once, before the state switch, and every branch below uses that
			// value.
			boolean hit = this.boxIntersects(GameCanvas.player);
			switch (this.state) {
				case 0:
					if (hit && this.actionId != 16) {
						this.setFlag(-2147483640);
						this.startAnimation(16);
					}
					if (this.actionId == 16 && this.hasFlag(1140850688)) {
						this.startAnimation(this.timers[0]);
						this.setState(1);
						break dispatch;
					}
					break;
				// State 1 acts by action. Action 10 switches to 13 on a touch, 13 and 14 remove
				// the actor when their animation ends (13 also setting exitReached), and 9 records
				// a checkpoint on a touch. Any other action stays while touched and falls back
				// through animation 15 and state 2.
				case 1:
					if (this.actionId == 10) {
						if (hit) {
							this.startAnimation(13);
							this.clearFlag(1342177280);
							this.setFlag(-2147483640);
						}
						break dispatch;
					}
					if (this.actionId == 13) {
						if (this.hasFlag(1140850688)) {
							this.deactivate(false);
							GameCanvas.exitReached = true;
						}
						break dispatch;
					}
					if (this.actionId == 14) {
						if (this.hasFlag(1140850688)) {
							this.deactivate(false);
						}
						break dispatch;
					}
					if (hit && this.actionId == 9) {
						if (hit) {
							GameCanvas.player.setGlobalSlot((short) 8, this.posX >> 8);
							GameCanvas.player.setGlobalSlot((short) 9, this.posY >> 8);
							// Slot 2 gets the player's flags masked with 0x300000ff, which keeps
							// the low eight bits and bits 28 and 29. Slots 8 and 9 get this
							// actor's pixel position.
							GameCanvas.player.setGlobalSlot((short) 2, GameCanvas.player.flags & 0x300000ff);
							this.deactivate(false);
							GameCanvas.saveGame();
						}
						break dispatch;
					}
					// While the actor is touched, each finished animation adds frameStep to
					// idleTicks and clears flag 1140850688, so each one is counted once.
					if (this.hasFlag(1140850688) && this.hasFlag(-2147483640)) {
						this.idleTicks += this.frameStep();
						this.clearFlag(1140850688);
					}
					if (!hit) {
						this.startAnimation(15);
						this.setState(2);
						break dispatch;
					}
					break;
				case 2:
					if (this.actionId == 15 && this.hasFlag(1140850688)) {
						this.clearFlag(-2147483640);
						this.setState(0);
					}
					break;
				default:
					break;
			}
			return;
		}
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 38: {
			if (this.hasFlag(1074266112)) {
				this.clearFlag(1074266112);
				this.stepCounter = 0;
				// From their uses below: stats[0] is health, timers[2] is the patrol distance for
				// hasPassedLimit, timers[3] the sight range, and timers[4] and timers[14] the near
				// and far attack ranges. timers[15] and timers[16] are the ranges tested in states
				// 4 and 11, timers[6] == 1 makes turns wait for their animation, timers[7] picks
				// the stateAnimations row and timers[1] == 1 allows taunts.
				this.stats[0] = this.getGlobalSlot(16401);
				this.timers[0] = this.getGlobalSlot(16399);
				this.timers[2] = this.getGlobalSlot(16402);
				this.timers[3] = this.getGlobalSlot(16403);
				this.timers[4] = this.getGlobalSlot(16405);
				this.timers[1] = this.getGlobalSlot(16400);
				this.timers[6] = this.getGlobalSlot(16409);
				this.timers[5] = this.getGlobalSlot(16408);
				this.timers[14] = this.getGlobalSlot(16406);
				this.timers[7] = this.getGlobalSlot(16410);
				this.timers[16] = this.getGlobalSlot(16407);
				this.timers[15] = this.getGlobalSlot(16404);
				if (!this.hasFlag(-2147483640)) {
					this.timers[8] = this.getGlobalSlot(16412);
					this.timers[9] = this.getGlobalSlot(16413);
					this.timers[10] = this.getGlobalSlot(16414);
					this.timers[11] = this.getGlobalSlot(16415);
					this.timers[12] = this.getGlobalSlot(16416);
					this.timers[13] = this.getGlobalSlot(16411);
				}
				// Action 22 puts the enemy straight into state 24, which walks it at the player
				// and removes it on contact, out of bounds or at a wall. Otherwise an enemy
				// already marked active starts idle and drops with fallStep.
				if (this.actionId == 22) {
					this.setState(24);
					this.startAnimation(22);
				} else if (this.hasFlag(-2147483640)) {
					if (this.timers[7] == 3) {
						this.setState(18);
						this.startAnimation(this.stateAnimation(18));
					} else {
						this.setState(0);
					}
					this.startAnimation(this.stateAnimation(0));
					this.fallStep();
				}
			}

			if (!this.hasFlag(-2147483640)) {
				// not yet active: wait for the configured trigger
				switch (this.timers[8]) {
					case 0:
						// Trigger 0 activates after timers[9] ticks. stepCounter is tested before
						// it is incremented, so timers[9] = 30 activates on the 31st tick. The
						// enemy then enters state 22 with animation timers[11], and timers[13]
						// picks the entry: 0 sets flag 1107296256, 1 calls fallStep.
						if (this.stepCounter >= this.timers[9]) {
							this.setFlag(-2147483640);
							this.setState(22);
							this.startAnimation(this.timers[11]);
							switch (this.timers[13]) {
								case 0:
									this.setFlag(1107296256);
									break;
								case 1:
									this.fallStep();
									break;
								default:
									break;
							}
						}
						++this.stepCounter;
						break;
					case 1:
						// Trigger 1 only sets the active flag after timers[10] ticks, and the
						// state machine starts on the next tick from the state left by set-up. Any
						// other trigger value never activates the enemy in this routine.
						if (this.stepCounter >= this.timers[10]) {
							this.setFlag(-2147483640);
						}
						++this.stepCounter;
						break dispatch;
					default:
						break dispatch;
				}
			} else if (this.hasFlag(-2147483640)) {
				if (this.hasFlag(1073742848)) {
					this.clampToBounds();
				}
				Player player = GameCanvas.player;
				// register as the player's nearest enemy on this side
				boolean playerLeft;
				// Compares box centres in position units. (left + right) << 7 is the box midpoint
				// in pixels shifted by 8, so a box from 0 to 20 adds 2560, which is 10 pixels.
				playerLeft = this.posX + (this.boundingBox[2] + this.boundingBox[0] << 7)
						< player.posX + (player.boundingBox[2] + player.boundingBox[0] << 7);
				Actor currentTarget;
				if (playerLeft) {
					currentTarget = player.leftEnemy;
				} else {
					currentTarget = player.rightEnemy;
				}
				// The enemy replaces the one stored on its side when none is stored or when it is
				// closer to the player, so each tick keeps the closer of the two.
				if (currentTarget == null || Geometry.distance(player.posX - currentTarget.posX, player.posY - currentTarget.posY)
						> Geometry.distance(player.posX - this.posX, player.posY - this.posY)) {
					if (playerLeft) {
						player.leftEnemy = this;
					} else {
						player.rightEnemy = this;
					}
				}
				this.applyPending();
				this.updatePhysics();
				// A blocked top kills outright: state 6 with animation stateAnimation(6) + 1, and
				// aggressive cleared. The state != 6 test stops this restarting every tick.
				if (blockedTop && this.state != 6) {
					this.setState(6);
					this.aggressive = false;
					this.startAnimation(this.stateAnimation(6) + 1);
				} else if (this.hasFlag(1074790400)) {
					this.clearFlag(1074790400);
					if (this.stats[0] <= 0) {
						this.setState(6);
						this.setFlag(1075838976);
						this.aggressive = false;
						if (solidAhead) {
							this.startAnimation(this.stateAnimation(6));
						} else {
							this.startAnimation(this.stateAnimation(6) + 1);
						}
					} else {
						this.setState(5);
					}
				}
				switch (this.state) {
					case 0:
						// Idle: a player sighted within timers[3] starts the chase. Otherwise each
						// tick a random(0, 100) < 60 roll starts a patrol.
						if (this.isTargetInRange(this.timers[3])) {
							this.aggressive = true;
							this.setState(2);
							this.startAnimation(this.stateAnimation(2));
							break dispatch;
						}
						if (Geometry.random(0, 100) < 60) {
							this.setState(1);
							this.startAnimation(this.stateAnimation(1));
							break dispatch;
						}
						return;
					case 1:
						if (this.hasPassedLimit(this.timers[2])) {
							if (this.isTargetInRange(this.timers[3])) {
								this.aggressive = true;
								this.setState(2);
								this.startAnimation(this.stateAnimation(2));
							}
							// Going on needs open space ahead (wallNear false) and ground at the
							// edge (solidLeftEdge); even then an alerted enemy may turn on a
							// random(0, 100) < 20 roll. A sighting just above sets state 2 first,
							// but a blocked path still replaces it with a turn in the same tick.
							if (!wallNear && solidLeftEdge) {
								if (this.alerted && Geometry.random(0, 100) < 20) {
									this.mirror();
									this.setState(15);
									this.startAnimation(this.stateAnimation(15));
									break dispatch;
								}
								return;
							}
							this.startAnimation(this.stateAnimation(15));
							this.mirror();
							this.setState(15);
							break dispatch;
						}
						this.mirror();
						this.setState(15);
						this.startAnimation(this.stateAnimation(15));
						break dispatch;
					case 2:
						if (!this.isBehind(player)) {
							this.faceActor(player);
							this.setState(15);
							if (this.timers[6] == 1) {
								this.startAnimation(this.stateAnimation(15));
							}
						}
						// Losing sight ends the chase and sets alerted. In range, tryAttackMove is
						// tried first, then tryTaunt. If both decline, variant 2 rolls 60 in 100
						// for state 17; any other outcome moves to state 12.
						if (!this.isTargetInRange(this.timers[3])) {
							this.aggressive = false;
							this.alerted = true;
							this.setState(0);
							this.startAnimation(this.stateAnimation(0));
							break dispatch;
						}
						if (!this.tryAttackMove() && !this.tryTaunt()) {
							if (this.timers[7] == 2 && Geometry.random(0, 100) < 60) {
								this.setState(17);
								this.startAnimation(this.stateAnimation(17));
								return;
							}
							this.setState(12);
							this.startAnimation(this.stateAnimation(12));
						}
						break dispatch;
					case 3:
						// interact runs on every tick of an attack, before the locked check, so
						// contact with the player is handled even while the enemy waits.
						this.interact(player);
						if (this.lockedAction) {
							if (this.hasFlag(1140850688)) {
								this.lockedAction = false;
								this.setState(4);
								this.startAnimation(this.stateAnimation(4));
								break dispatch;
							}
							return;
						}
						// Variant 0: a swing that touched the player plays subState + 1 as a
						// follow-up before recovery. Either way, recovery is state 4 with subState
						// + 2; with subState 8 the follow-up is 9 and the recovery 10.
						switch (this.timers[7]) {
							case 0:
								if (this.touches(player)) {
									this.flanking = true;
								}
								if (!this.retreating) {
									if (this.hasFlag(1140850688)) {
										this.retreating = true;
										if (this.flanking) {
											this.flanking = false;
											this.startAnimation(this.subState + 1);
											return;
										}
										this.retreating = false;
										this.setState(4);
										this.startAnimation(this.subState + 2);
										return;
									}
									break;
								}
								if (this.hasFlag(1140850688)) {
									this.retreating = false;
									this.setState(4);
									this.startAnimation(this.subState + 2);
									return;
								}
								break;
							case 1:
								// Variant 1 chains animations by incrementing subState: 8 leads to
								// 9, and 9 leads to 10 and then state 4, while 11 goes straight to
								// state 4.
								switch (this.subState) {
									case 8:
										if (this.hasFlag(1140850688)) {
											this.subState++;
											this.startAnimation(this.subState);
											break;
										}
										return;
									case 9:
										// At the first frame of animation 9, a new actor of this
										// class is created with argument 22 at box 2's left and
										// bottom edges in position units. It is flipped when the
										// enemy faces -1.
										if (this.isAtFrameStart()) {
											this.copyBox(2, scratchBoxA);
											if (scratchBoxA != null) {
												create(this.classId, 22, scratchBoxA[0] << 8,
														scratchBoxA[3] << 8, this.facingSign() == -1);
											}
										}
										if (this.hasFlag(1140850688)) {
											this.subState++;
											this.startAnimation(this.subState);
											break;
										}
										return;
									case 10:
										if (this.hasFlag(1140850688)) {
											this.setState(4);
											this.startAnimation(this.stateAnimation(4));
										}
										return;
									case 11:
										if (this.hasFlag(1140850688)) {
											this.retreating = false;
											this.setState(4);
											this.startAnimation(this.stateAnimation(4));
											break;
										}
										return;
									default:
										return;
								}
								break;
							case 2:
								if (this.hasFlag(1140850688)) {
									this.setState(4);
									this.startAnimation(this.stateAnimation(4));
								}
								break;
							default:
								break;
						}
						break dispatch;
					case 4:
						// After an attack, with no ground ahead, the enemy falls (state 7, flag
						// 1107296256). A positive timers[15] splits on range: outside it, 60 in
						// 100 chase and the rest try an attack; inside it, 80 in 100 go to state 8
						// and the rest try an attack. Without it, rolls of 40 for state 8, then 20
						// for an attack (chasing if that declines) are tried, and otherwise the
						// enemy chases.
						if (!solidAhead) {
							this.setFlag(1107296256);
							this.setState(7);
							this.startAnimation(this.stateAnimation(7));
							break dispatch;
						}
						if (this.timers[15] > 0) {
							if (!this.isTargetInRange(this.timers[15])) {
								if (Geometry.random(0, 100) < 60) {
									this.setState(2);
									this.startAnimation(this.stateAnimation(2));
									break dispatch;
								}
								this.tryAttackMove();
								break dispatch;
							}
							if (Geometry.random(0, 100) < 80) {
								this.setState(8);
								this.startAnimation(this.stateAnimation(8));
								break dispatch;
							}
							this.tryAttackMove();
							break dispatch;
						}
						if (Geometry.random(0, 100) < 40) {
							this.setState(8);
							this.startAnimation(this.stateAnimation(8));
							break dispatch;
						}
						if (Geometry.random(0, 100) < 20) {
							if (!this.tryAttackMove()) {
								this.setState(2);
								this.startAnimation(this.stateAnimation(2));
								break dispatch;
							}
							return;
						}
						this.setState(2);
						this.startAnimation(this.stateAnimation(2));
						break dispatch;
					case 5:
						// Hurt: nothing happens until the hurt animation sets its flag. Then no
						// ground means a fall and action 2 means state 9. Otherwise 40 in 100 go
						// to state 8, then 70 in 100 of the rest try an attack (chasing if it
						// declines), and the remainder chase.
						if (this.hasFlag(1140850688)) {
							if (!solidAhead) {
								this.setFlag(1107296256);
								this.setState(7);
								this.startAnimation(this.stateAnimation(7));
								break dispatch;
							}
							if (this.actionId == 2) {
								this.setState(9);
								this.startAnimation(this.stateAnimation(9));
								break dispatch;
							}
							if (Geometry.random(0, 100) < 40) {
								this.setState(8);
								this.startAnimation(this.stateAnimation(8));
								break dispatch;
							}
							if (Geometry.random(0, 100) < 70) {
								if (!this.tryAttackMove()) {
									this.setState(2);
									this.startAnimation(this.stateAnimation(2));
									break dispatch;
								}
								return;
							}
							this.setState(2);
							this.startAnimation(this.stateAnimation(2));
							break dispatch;
						}
						return;
					case 6:
						if (this.hasFlag(1140850688)) {
							break;
						}
						return;
					case 7:
						// Landing goes through state 9 and resets spawnX, so the patrol limit in
						// hasPassedLimit is measured from where the enemy landed.
						if (solidAhead) {
							this.setState(9);
							this.clearFlag(1107296256);
							this.spawnX = this.posX;
							this.startAnimation(this.stateAnimation(9));
							break dispatch;
						}
						return;
					case 8:
						// With a wall on the right only, and still inside the patrol limit, state
						// 8 holds until a finished animation and a 60 in 100 roll send it back to
						// the chase. Otherwise it tries an attack or taunt and falls back to state
						// 12.
						if (wallRight && !wallLeft && this.hasPassedLimit(this.timers[2])) {
							if (this.hasFlag(1140850688) && Geometry.random(0, 100) < 60) {
								this.setState(2);
								this.startAnimation(this.stateAnimation(2));
								break dispatch;
							}
							return;
						}
						if (!this.tryAttackMove() && !this.tryTaunt()) {
							this.setState(12);
							this.startAnimation(this.stateAnimation(12));
							break dispatch;
						}
						return;
					case 9:
						if (this.hasFlag(1140850688)) {
							this.setState(11);
							this.startAnimation(this.stateAnimation(11));
							break dispatch;
						}
						return;
					case 10:
						if (this.hasFlag(1140850688)) {
							this.setState(2);
							this.startAnimation(this.stateAnimation(2));
							break dispatch;
						}
						return;
					case 11:
						if (this.hasFlag(1140850688)) {
							// When the landing animation ends, a player within timers[16] gets a
							// locked attack with animation 14, 12 or 13 for variants 0, 1 and 2;
							// otherwise the chase resumes.
							if (this.isTargetInRange(this.timers[16])) {
								this.setState(3);
								switch (this.timers[7]) {
									case 0:
										this.subState = 14;
										break;
									case 1:
										this.subState = 12;
										break;
									case 2:
										this.subState = 13;
										break;
									default:
										break;
								}
								this.lockedAction = true;
								this.startAnimation(this.subState);
								break dispatch;
							}
							this.setState(2);
							this.startAnimation(this.stateAnimation(2));
							break dispatch;
						}
						return;
					case 12:
						if (!this.isBehind(player)) {
							this.faceActor(player);
							this.setState(15);
							if (this.timers[6] == 1) {
								this.startAnimation(this.stateAnimation(15));
							}
						}
						if (!this.tryAttackMove() && !this.tryTaunt()
								&& (!solidLeftEdge || wallNear) && Geometry.random(0, 100) < 20) {
							this.setState(2);
							this.startAnimation(this.stateAnimation(2));
							break dispatch;
						}
						return;
					case 13:
						// The taunt path goes on here. State 16 leads to 13, which lasts until its
						// animation ends or the ceiling is hit. State 14 keeps flag 1107296256 set
						// until there is ground ahead, and state 10 returns to the chase.
						if (!this.hasFlag(1140850688) && !ceilingHit) {
							return;
						}
						this.setState(14);
						this.setFlag(1107296256);
						this.startAnimation(this.stateAnimation(14));
						break dispatch;
					case 14:
						if (solidAhead) {
							this.clearFlag(1107296256);
							this.setState(10);
							this.startAnimation(this.stateAnimation(10));
							break dispatch;
						}
						return;
					case 15:
						// With timers[6] == 1 the turn waits for its animation; otherwise it
						// decides at once. aggressive picks chasing (2) over idling (0).
						if (this.timers[6] == 1) {
							if (this.hasFlag(1140850688)) {
								if (this.aggressive) {
									this.setState(2);
									this.startAnimation(this.stateAnimation(2));
									break dispatch;
								}
								this.setState(0);
								this.startAnimation(this.stateAnimation(0));
								break dispatch;
							}
							return;
						}
						if (this.aggressive) {
							this.setState(2);
							this.startAnimation(this.stateAnimation(2));
							break dispatch;
						}
						this.setState(0);
						this.startAnimation(this.stateAnimation(0));
						break dispatch;
					case 16:
						if (this.hasFlag(1140850688)) {
							this.setState(13);
							this.startAnimation(this.stateAnimation(13));
							break dispatch;
						}
						return;
					case 17:
						// State 17 attacks with locked subState 12 when the player is within
						// timers[4]. It holds while the edge ahead has ground and no wall is near,
						// and otherwise goes back to chasing.
						if (this.isTargetInRange(this.timers[4])) {
							this.setState(3);
							this.subState = 12;
							this.lockedAction = true;
							this.startAnimation(this.subState);
							break dispatch;
						}
						if (solidLeftEdge && !wallNear) {
							return;
						}
						this.setState(2);
						this.startAnimation(this.stateAnimation(2));
						break dispatch;
					case 18:
					case 19:
						// States 18 to 21 form their own loop. In 18 or 19, a player within
						// timers[4] starts the locked animation 25 in state 21, and one only
						// within timers[3] moves the enemy to 19. State 20 enters 21 on a finished
						// animation, and 21 returns to 18.
						if (this.isTargetInRange(this.timers[4])) {
							this.setState(21);
							this.subState = 25;
							this.lockedAction = true;
							this.startAnimation(this.subState);
							break dispatch;
						}
						if (this.isTargetInRange(this.timers[3])) {
							this.aggressive = true;
							this.setState(19);
							this.startAnimation(this.stateAnimation(19));
							break dispatch;
						}
						return;
					case 20:
						if (this.hasFlag(1140850688)) {
							this.setState(21);
							this.subState = 25;
							this.lockedAction = true;
							this.startAnimation(this.subState);
							break dispatch;
						}
						return;
					case 21:
						if (this.hasFlag(1140850688)) {
							this.setState(18);
							this.startAnimation(this.stateAnimation(18));
							break dispatch;
						}
						return;
					case 22:
						// Entry after a trigger 0 activation. Mode 0 plays timers[12] in state 23
						// once the first animation ends, with flag 1107296256 cleared, then chases
						// on landing. Mode 1 chases as soon as the entry animation ends. Both
						// reset spawnX to the current position.
						switch (this.timers[13]) {
							case 0:
								if (this.hasFlag(1140850688)) {
									this.clearFlag(1107296256);
									this.setState(23);
									this.startAnimation(this.timers[12]);
									return;
								}
								break;
							case 1:
								if (this.hasFlag(1140850688)) {
									this.aggressive = true;
									this.spawnX = this.posX;
									this.setState(2);
									this.startAnimation(this.stateAnimation(2));
								}
								break;
							default:
								break;
						}
						break dispatch;
					case 23:
						switch (this.timers[13]) {
							case 0:
								if (solidAhead) {
									this.aggressive = true;
									this.spawnX = this.posX;
									this.setState(2);
									this.startAnimation(this.stateAnimation(2));
								}
								break;
							default:
								break;
						}
						break dispatch;
					case 24:
						// The charging state faces the player, moves by velX each tick and handles
						// contact through interact. It falls through to deactivate on touching the
						// player, leaving inBounds(10) or reaching a wall.
						this.faceActor(player);
						this.posX += this.velX;
						this.interact(player);
						if (!this.touches(player) && this.inBounds(10) && !wallNear) {
							return;
						}
						break;
					default:
						return;
				}
				// Only a plain break out of the state switch gets here: state 6 once its flag is
				// set, or state 24 on contact, out of bounds or at a wall. Every break dispatch
				// and return skips it, so turning one of those into a plain break removes the
				// enemy.
				this.deactivate(false);
			}
			return;
		}
		case 22: {
			// Set-up sizes the rope: timers[3] is the height of box 1, one segment, and timers[1]
			// is how many segments fit in the slot box height. A height of 120 with 8-pixel
			// segments gives 15. timers[0] holds the rest angle 64.
			if (this.hasFlag(1074266112)) {
				this.copyBox(1, scratchBoxA);
				this.timers[3] = (scratchBoxA[3] - scratchBoxA[1]);
				Actor.loadSlotBox(this.actorId, scratchBoxA);
				this.timers[1] = (scratchBoxA[3] - scratchBoxA[1]) / this.timers[3];
				this.timers[0] = 64;
				this.clearFlag(1074266112);
			}
			Player character;
			// Flag -2147483392 is cleared only while the player is out of state 24 and ropeFree is
			// true, and is set otherwise.
			if ((character = GameCanvas.player).state != 24 && character.ropeFree) {
				this.clearFlag(-2147483392);
			} else {
				this.setFlag(-2147483392);
			}
			// Attaching needs a player in state 5 or 6 touching the rope with no rope already
			// attached. ropeLength is segments times segment length, and ropeSlides is true when
			// slot 16399 is 1.
			if (!character.ropeAttached && this.boxIntersects(character)
					&& (character.state == 5 || character.state == 6)) {
				character.ropeAttached = true;
				character.ropeActorId = this.actorId;
				character.ropeSlides = (this.getGlobalSlot(16399) == 1);
				character.ropeLength = this.timers[1] * this.timers[3];
				character.ropeX = this.posX;
				character.ropeY = this.posY;
				// A player in state 24, or just out of it (prevState 24 with idleTicks below 15),
				// keeps its current grip. Otherwise slot 16399 = 0 grips at the bottom end, and
				// any other value grips at the segment level with the player's top. Top 150, rope
				// y 100 and segment length 8 give segment 6 and grip 48.
				if (character.state == 24 || character.prevState == 24 && character.idleTicks < 15) {
					break;
				}
				if (this.getGlobalSlot(16399) == 0) {
					character.ropeGrip = character.ropeLength;
					break;
				}
				character.copyBox(1, scratchBoxA);
				this.timers[2] = (scratchBoxA[1] - (this.posY >> 8)) / this.timers[3];
				character.ropeGrip = this.timers[2] * this.timers[3];
			}
			return;
		}
		case 23: {
			if (this.hasFlag(1074266112)) {
				this.clearFlag(1074266112);
				this.timers[0] = this.getGlobalSlot(16399);
				this.timers[1] = this.getGlobalSlot(16400);
				break;
			}
			// Action 0 waits until idleTicks exceeds timers[0], then switches to action 1 and
			// restarts the count. Action 1 returns to 0 when its animation ends.
			if (this.actionId == 0 && this.idleTicks > this.timers[0]) {
				this.startAnimation(1);
				this.idleTicks = 0;
			}
			if (this.actionId == 1) {
				if (this.hasFlag(1140850688)) {
					this.startAnimation(0);
					this.idleTicks = 0;
				}
				Player playerActor = GameCanvas.player;
				this.copyBox(2, scratchBoxA);
				playerActor.copyBox(1, scratchBoxB);
				// In action 1, box 2 meeting the player's box 1 deals timers[1] damage on every
				// tick, unless the player is in the action at ActionTable.actions[26][3] or
				// Study.invincible is set. A damaged player in state 4 stays in 4 with its hit
				// animation; any other goes to state 10.
				if (Geometry.overlaps(scratchBoxA, scratchBoxB)
						&& playerActor.actionId != ActionTable.actions[26][3]) {
					if (Study.invincible) {
						return;
					}
					if (playerActor.takeDamage(this.timers[1])) {
						if (playerActor.state == 4) {
							playerActor.setState(4);
							playerActor.startAnimation(ActionTable.actions[4][4]);
						} else {
							playerActor.setState(10);
							playerActor.startAnimation(ActionTable.actions[10][0]);
						}
					}
				}
			}
			this.idleTicks++;
			return;
		}
		case 24: {
			if (this.hasFlag(1074266112)) {
				this.clearFlag(1074266112);
				this.timers[0] = this.getGlobalSlot(16399);
				this.timers[1] = this.getGlobalSlot(16400);
				break;
			}
			// Actions alternate in pairs, 0 with 1 and 2 with 3, each held until idleTicks exceeds
			// timers[0]. Since idleTicks restarts at 0, timers[0] = 20 holds each one for 21
			// ticks.
			if (this.actionId == 0 && this.idleTicks > this.timers[0]) {
				this.startAnimation(1);
				this.idleTicks = 0;
			}
			if (this.actionId == 1 && this.idleTicks > this.timers[0]) {
				this.startAnimation(0);
				this.idleTicks = 0;
			}
			if (this.actionId == 2 && this.idleTicks > this.timers[0]) {
				this.startAnimation(3);
				this.idleTicks = 0;
			}
			if (this.actionId == 3 && this.idleTicks > this.timers[0]) {
				this.startAnimation(2);
				this.idleTicks = 0;
			}
			Player playerActor = GameCanvas.player;
			this.copyBox(2, scratchBoxA);
			playerActor.copyBox(1, scratchBoxB);
			// Damage lands only on ticks where idleTicks is a multiple of 10, so overlap costs
			// timers[1] every 10 ticks. Only a player whose prevState is 0 or 19 is also sent to
			// state 10.
			if (Geometry.overlaps(scratchBoxA, scratchBoxB)
					&& (this.idleTicks % 10 == 0 || this.idleTicks == 0)
					&& playerActor.actionId != ActionTable.actions[26][3]) {
				if (Study.invincible) {
					return;
				}
				if (playerActor.takeDamage(this.timers[1])) {
					if (playerActor.prevState == 0) {
						playerActor.setState(10);
						playerActor.startAnimation(ActionTable.actions[10][0]);
					} else if (playerActor.prevState == 19) {
						playerActor.setState(10);
						playerActor.startAnimation(ActionTable.actions[19][2]);
					}
				}
			}
			this.posX += this.velX;
			this.posY += this.velY;
			this.idleTicks++;
			return;
		}
		case 25:
		case 53: {
			if (this.hasFlag(1074266112)) {
				this.clearFlag(1074266112);
				this.timers[0] = this.getGlobalSlot(16399);
				this.timers[1] = this.getGlobalSlot(16400);
				break;
			}
			// The same every-10th-tick damage rule, but with no animation cycling or movement; a
			// damaged player always goes to state 10.
			Player playerActor = GameCanvas.player;
			this.copyBox(2, scratchBoxA);
			playerActor.copyBox(1, scratchBoxB);
			if (Geometry.overlaps(scratchBoxA, scratchBoxB)
					&& (this.idleTicks % 10 == 0 || this.idleTicks == 0)
					&& playerActor.actionId != ActionTable.actions[26][3]) {
				if (Study.invincible) {
					return;
				}
				if (playerActor.takeDamage(this.timers[1])) {
					playerActor.setState(10);
					playerActor.startAnimation(ActionTable.actions[10][0]);
				}
			}
			this.idleTicks++;
			return;
		}
		case 26:
		case 37:
		case 39:
		case 40:
			this.handleBreakable();
			return;
		case 41: {
			if (this.hasFlag(1074266112)) {
				this.clearFlag(1074266112);
				break;
			}
			Player playerActor = GameCanvas.player;
			// States 0 and 1 use actions[5][0], and state 2 uses actions[5][5].
			if (this.overlapsBox(playerActor) && playerActor.state != 5) {
				if (playerActor.state == 1
						|| playerActor.state == 0) {
					playerActor.startAnimation(ActionTable.actions[5][0]);
					playerActor.setState(5);
					playerActor.setFlag(1107296256);
					break;
				}
				if (playerActor.state == 2) {
					playerActor.startAnimation(ActionTable.actions[5][5]);
					playerActor.setState(5);
					playerActor.setFlag(1107296256);
				}
			}
			return;
		}
		case 42: {
			if (this.hasFlag(1074266112)) {
				this.clearFlag(1074266112);
				this.timers[0] = this.getGlobalSlot(16399);
				break;
			}
			// Touching the player starts the animation saved from slot 16399. Any action other
			// than 0 removes the actor once its animation ends.
			if (this.boxIntersects(GameCanvas.player)) {
				this.startAnimation(this.timers[0]);
			}
			if (this.actionId != 0 && this.hasFlag(1140850688)) {
				this.deactivate(false);
			}
			return;
		}
		case 43: {
			if (this.hasFlag(1074266112)) {
				this.clearFlag(1074266112);
				break;
			}
			if (this.boxIntersects(GameCanvas.player)) {
				this.setFlag(-2147483640);
			}
			return;
		}
		case 45:
		case 46:
			this.setLift();
			return;
		case 52:
			this.handlePrompt();
			break;
		default:
			break;
	}
}

/**
 * A prompt freezes a player whose box 1 meets its own box 1 and resets that player to state 0.
 * Pressing the direction chosen by actionId unfreezes the player and sets pendingExit; the next
 * call then clears it, resets Input and removes the prompt. Holding direction 1 at the press also
 * sets flag 1073807360 on the player.
 */
private void handlePrompt() {
    if (pendingExit) {
        pendingExit = false;
        Input.reset();
        this.deactivate(false);
        return;
    }
    if (this.hasFlag(1074266112)) {
        this.clearFlag(1074266112);
        return;
    }
    final Player player = GameCanvas.player;
    if (isDirectionPressed(this.actionId)) {
        if (isDirectionPressed(1)) {
            player.setFlag(1073807360);
        }
        Player.frozen = false;
        pendingExit = true;
        return;
    }
    boolean inRange;
    if (player != null) {
        this.copyBox(1, scratchBoxA);
        player.copyBox(1, scratchBoxB);
        inRange = Geometry.overlaps(scratchBoxA, scratchBoxB);
    } else {
        inRange = false;
    }
    if (inRange) {
        Player.frozen = true;
        player.setState(0);
        player.startAnimation(ActionTable.actions[0][0]);
    }
}

/**
 * Set-up starts state 0 with animation 1. Each tick the actor applies pending changes and moves by
 * velX. The player's box 2 meeting its box 1 outside states 5–7 restarts animation 0 in state 8,
 * which goes to state 4 when that animation ends.
 */
private void setLift() {
    if (this.hasFlag(1074266112)) {
        this.clearFlag(1074266112);
        this.setState(0);
        this.startAnimation(1);
        return;
    }
    final Player player = GameCanvas.player;
    this.applyPending();
    this.posX += this.velX;
    player.copyBox(2, scratchBoxA);
    this.copyBox(1, scratchBoxB);
    if (Geometry.overlaps(scratchBoxA, scratchBoxB) && this.state != 5 && this.state != 6
            && this.state != 7) {
        this.startAnimation(0);
        this.setState(8);
    }
    switch (this.state) {
        case 0:
            if (this.boxIntersects(player)) {
                this.setState(1);
                this.startAnimation(2);
            }
            break;
        case 1:
            if (this.hasFlag(1140850688)) {
                this.setState(2);
                this.startAnimation(3);
            }
            break;
        case 2:
            // State 2 waits until idleTicks passes a bound drawn from 13 to 22 on each tick. It
            // then closes in on a player more than 50 pixels away (12800 is 50 << 8): state 4 when
            // the player is to the left, state 3 when to the right.
            if (this.idleTicks > Geometry.random(13, 22)) {
                if (this.posX - player.posX > 12800) {
                    this.setState(4);
                    this.startAnimation(5);
                }
                if (player.posX - this.posX > 12800) {
                    this.setState(3);
                    this.startAnimation(4);
                }
            }
            break;
        case 3:
            // State 3 waits until this actor is more than 10 pixels (2560) to the right of the
            // player, then starts the charge in state 5 at the player's velX.
            if (this.posX - player.posX > 2560) {
                this.setState(5);
                this.startAnimation(6);
                this.velX = player.velX;
            }
            break;
        case 4:
            // State 4 starts the charge within 30 pixels (7680) of the player, and switches to
            // state 3 if the player gets more than 50 pixels to its right.
            if (Math.abs(this.posX - player.posX) < 7680) {
                this.setState(5);
                this.startAnimation(6);
                this.velX = player.velX;
            }
            if (player.posX - this.posX > 12800) {
                this.setState(3);
                this.startAnimation(4);
            }
            break;
        case 5:
            // In states 5 and 6, velX copies the player's velX on each tick, so the actor keeps
            // pace. The static charging flag stays raised for paint until state 5's animation
            // ends.
            charging = true;
            this.velX = player.velX;
            if (this.hasFlag(1140850688)) {
                this.setState(6);
                this.startAnimation(7);
                charging = false;
            }
            break;
        case 6:
            this.velX = player.velX;
            if (this.hasFlag(1140850688)) {
                this.setState(7);
                this.startAnimation(8);
            }
            // State 6 deals 15 damage on touches(player, 5) while the player has health above 0.
            // It sends the player to state 10 and starts a shake of mode 1 lasting 10 frames.
            if (this.touches(player, 5) && player.stats[0] > 0) {
                if (Study.invincible) {
                    return;
                }
                player.takeDamage(15);
                player.setState(10);
                player.startAnimation(ActionTable.actions[10][1]);
                GameCanvas.shakeMode = 1;
                GameCanvas.shakeFrames = 10;
                GameCanvas.shaking = true;
            }
            break;
        case 7:
            if (this.hasFlag(1140850688)) {
                this.setState(2);
                this.startAnimation(3);
            }
            break;
        case 8:
            if (this.hasFlag(1140850688)) {
                this.setState(4);
                this.startAnimation(5);
            }
            break;
        default:
            break;
    }
    this.idleTicks++;
}

/**
 * Rows have 17, 17 and 22 entries, so states 17 to 21 have animations only in row 2. timers[7]
 * must be 0–2, and the state must be within its row.
 */
private int stateAnimation(int actionState) {
    return stateAnimations[timers[7]][actionState];
}

/**
 * Only an enemy with timers[1] == 1 taunts, on a random(0, 100) < 30 roll. A taunt enters state
 * 16, from which the rise, fall and landing states lead back to the chase.
 */
private boolean tryTaunt() {
    if (this.timers[1] == 1 && Geometry.random(0, 100) < 30) {
        this.setState(16);
        this.startAnimation(this.stateAnimation(16));
        return true;
    }
    return false;
}

/**
 * A random(0, 100) < 20 roll declines outright. Otherwise a player within timers[4] gets the near
 * attack and one within timers[14] the far one. subState for variants 0, 1 and 2 is 8, 11 and 9
 * near, and 11, 8 and 10 far; variant 2 uses 11 up close when the player faces the same way.
 * Returns false when neither range holds.
 */
private boolean tryAttackMove() {
    if (Geometry.random(0, 100) < 20) {
        return false;
    }
    if (this.isTargetInRange(this.timers[4])) {
        this.setState(3);
        switch (this.timers[7]) {
            case 0:
                this.subState = 8;
                break;
            case 1:
                this.subState = 11;
                break;
            case 2:
                if (GameCanvas.player.facingSign() == this.facingSign()
                        && GameCanvas.player instanceof Player) {
                    this.subState = 11;
                    break;
                }
                this.subState = 9;
                break;
            default:
                break;
        }
        this.startAnimation(this.subState);
        return true;
    }
    if (this.isTargetInRange(this.timers[14])) {
        this.setState(3);
        switch (this.timers[7]) {
            case 0:
                this.subState = 11;
                break;
            case 1:
                this.subState = 8;
                break;
            case 2:
                this.subState = 10;
                break;
            default:
                break;
        }
        this.startAnimation(this.subState);
        return true;
    }
    return false;
}

/**
 * State 0 deals 10 contact damage and waits for the player's box 2. State 2 then plays the next
 * animation and moves to state 1. On its flag, state 1 spawns class 12 from timers[1] 20 pixels
 * above and removes itself. A negative timers[1] removes it without spawning.
 */
private void handleBreakable() {
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            this.fallStep();
            this.timers[1] = this.getGlobalSlot(16399);
            this.stats[0] = 1;
            this.setState(0);
            return;
        }
        this.updatePhysics();
        Player p = GameCanvas.player;
        switch (this.state) {
            case 0:
                // Contact damage is checked before the strike test, so a player who touches and
                // strikes in the same tick is hurt and the breaking still begins.
                if (this.touches(p, 5)) {
                    if (Study.invincible) {
                        return;
                    }
                    p.takeDamage(10);
                    p.setState(10);
                    p.startAnimation(ActionTable.actions[10][0]);
                }
                p.copyBox(2, scratchBoxA);
                this.copyBox(1, scratchBoxB);
                if (Geometry.overlaps(scratchBoxA, scratchBoxB)) {
                    this.faceToward(p.facingSign());
                    this.startAnimation(this.actionId + 1);
                    System.out.println("m_actionID == " + this.actionId);
                    this.setState(2);
                    return;
                }
                break;
            case 1:
                if (this.hasFlag(1140850688)) {
                    if (this.timers[1] >= 0) {
                        this.spawnChild(12, this.timers[1], false, 0, -20 << 8);
                    }
                    this.deactivate(false);
                    this.setFlag(-2147483520);
                }
                break;
            case 2:
                if (this.hasFlag(1140850688)) {
                    this.startAnimation(this.actionId + 1);
                    this.setState(1);
                    return;
                }
                break;
            default:
                break;
        }
}

final void paint( final Graphics g )
{

	if ( this.animationId < 0 )
		return;
	// The rope takes its angle from the player while the player swings on it in state 24. When the
	// player is attached but not in state 24 and not free, updateSwing runs first; otherwise the
	// rope rests at 64. timers[2] is refreshed from the grip so that segments below it hang
	// straight.
	if ( this.classId == 22 )
	{
		final Actor rope = this;
		final Graphics G = g;
		if ( GameCanvas.player.state == 24 && GameCanvas.player.ropeActorId == rope.actorId )
		{
            rope.timers[0] = GameCanvas.player.ropeAngle;
            rope.timers[2] = GameCanvas.player.ropeGrip / rope.timers[3];
		}
		else if ( !GameCanvas.player.ropeFree && GameCanvas.player.state != 24 )
		{
			if ( GameCanvas.player.ropeActorId == rope.actorId )
			{
				GameCanvas.player.updateSwing();
				rope.timers[0] = GameCanvas.player.ropeAngle;
			}
		}
		else
		{
            rope.timers[0] = 64;
		}
		final SpriteSheet curve_model = GameCanvas.spriteSheets[ rope.animationId ];
		G.setColor( 0x00ff00 );
		int prev_x = rope.posX;
		int prev_y = rope.posY;
		// segments follow the swing angle down to the grip point, then hang straight
		for ( int ss = 0; ss <= rope.timers[1]; ss++ )
		{
			int start_x;
			int start_y;
			if ( ss == 0 )
			{
				start_x = prev_x;
				start_y = prev_y;
			}
			else if ( ss <= rope.timers[2] )
			{
				start_x = prev_x + Geometry.cosScale( rope.timers[3] << 8, rope.timers[0] );
				start_y = prev_y + Geometry.sinScale( rope.timers[3] << 8, rope.timers[0] );
			}
			else
			{
				start_x = prev_x;
				start_y = prev_y + ( rope.timers[3] << 8 );
			}
			// The first sprite uses frame 1 and the rest frame 0, with timers[1] + 1 sprites in
			// all. With timers[1] = 15, timers[2] = 6 and segment length 8, six segments follow
			// the angle and nine hang 8 pixels each below them.
			curve_model.draw( G, ss == 0 ? 1 : 0, 0, ( start_x >> 8 ) - GameCanvas.cameraX, ( start_y >> 8 ) - GameCanvas.cameraY, rope.hasFlag(-2147483647) );
			prev_x = start_x;
			prev_y = start_y;
		}

		return;
	}

    SpriteSheet m = GameCanvas.spriteSheets[ this.animationId ];
    int dx = ( this.posX >> 8 ) - GameCanvas.cameraX;
	int dy = ( this.posY >> 8 ) - GameCanvas.cameraY;
	// Some classes draw at fixed screen coordinates with no camera offset: class 13 in action 13
	// or 14, classes 42 and 43, and class 47 while charging is set.
	if ((this.actionId == 13 || this.actionId == 14) && this.classId == 13) {
		m.draw(g, this.actionId, this.variant, 88, 104, this.hasFlag(-2147483647));
		return;
	}
	if (this.classId == 43) {
		m.draw(g, this.actionId, this.variant, 138, 54, this.hasFlag(-2147483647));
		return;
	} else if (this.classId == 42) {
		m.draw(g, this.actionId, this.variant, 88, 54, this.hasFlag(-2147483647));
		return;
	} else if (this.classId == 47 && charging == true) {
		m.draw(g, this.actionId, this.variant, 88, 84, this.hasFlag(-2147483647));
		return;
	}
	m.draw( g, this.actionId, this.variant, dx, dy, this.hasFlag(-2147483647) );

}

/**
 * Returns Actor.actionCodes paired with an empty second array.
 */
public final byte[][] getFrames()
{
	return new byte[][] { Actor.actionCodes, new byte[0] };
}

/**
 * A range of 0 or less never matches. The player must be on the side given by flag -2147483647,
 * the flag paint passes to draw. The player's y must also be within 62 pixels of a point 30 pixels
 * above the actor, and a line from there to the player's y plus global slot 3 or slot 1 must be
 * clear. Only then is the horizontal pixel gap compared with range, inclusively.
 */
private boolean isTargetInRange( int range )
{
    if ( range <= 0 )
    {
        return false;
    }

    Actor player = GameCanvas.player;
	int dx = this.posX >> 8;
    int dy = this.posY >> 8;
    int pdx = player.posX >> 8;
    int pdy = player.posY >> 8;
    int checkY = dy - 30;
    if ( ( dx > pdx ) != this.hasFlag(-2147483647) )
    {
        return false;
    }
    if ( Math.abs( pdy - checkY ) >= 63 )
    {
        return false;
    }
    if ( !Actor.lineClear( dx, checkY, pdx, pdy + player.getGlobalSlot( 3 ) ) &&
            !Actor.lineClear( dx, checkY, pdx, pdy + player.getGlobalSlot( 1 ) ) )
    {
        return false;
    }
    if ( Math.abs( dx - pdx ) <= range )
    {
        return true;
    }
    return false;
}

/**
 * True while the actor is still within dist pixels of spawnX in its direction of movement.
 */
private boolean hasPassedLimit(int dist) {
    // A velX of 0 always gives false. With spawnX = 25600 (100 pixels), dist = 40 and velX > 0, it
    // holds while posX < 35840, that is, before 140 pixels.
    return (this.velX > 0 && this.posX < this.spawnX + (dist << 8)) ||
           (this.velX < 0 && this.posX > this.spawnX - (dist << 8));
}
}
