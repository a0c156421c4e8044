/*
 * Declares the mod's configuration schema as a NeoForge ModConfigSpec. A static initializer runs
 * once when the class loads and feeds every option through a single builder, each with a key, a
 * description, a translation key, a default and, for numbers, an allowed range; it then builds
 * SPEC. Each public field is a typed handle into that spec that other code reads settings through,
 * and SPEC is the object that has to be registered so the file gets loaded. The options cover wire
 * consumption, terminal range and the tuning of walker gait, speed, turning and hull motion, with
 * separate biped, reverse-knee and multi-leg variants.
 */
package dev.torbevia.wired;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config gates for Wired capabilities.
 */
public final class WiredConfig {
    /**
     * The finished spec assembled in the static block; it is registered with the mod so the file
     * is created and loaded, and the fields below are handles into it.
     */
    public static final ModConfigSpec SPEC;
    /**
     * Each handle is assigned exactly once in the static block and reports the value currently
     * loaded from the file, so a reload changes what it returns without reassigning the field.
     */
    public static final ModConfigSpec.BooleanValue AUTO_WIRE_CONSUMES;
    public static final ModConfigSpec.IntValue CONTROL_RANGE;
    public static final ModConfigSpec.DoubleValue BIPED_STRIDE;
    public static final ModConfigSpec.DoubleValue BIPED_STRIDE_BOOST;
    public static final ModConfigSpec.DoubleValue REVERSE_STRIDE;
    public static final ModConfigSpec.DoubleValue BIPED_CADENCE;
    public static final ModConfigSpec.DoubleValue REVERSE_CADENCE;
    public static final ModConfigSpec.DoubleValue RUN_LEAN;
    public static final ModConfigSpec.DoubleValue STEP_HEIGHT;
    public static final ModConfigSpec.DoubleValue STEP_HEIGHT_MULTI;
    public static final ModConfigSpec.DoubleValue EXTERNAL_THRUST;
    public static final ModConfigSpec.DoubleValue GAIT_LAG_SCALE;
    public static final ModConfigSpec.DoubleValue STEP_REACH;
    public static final ModConfigSpec.DoubleValue LEG_THRUST_SHARE;
    public static final ModConfigSpec.DoubleValue STEP_REACH_CLAMP;
    public static final ModConfigSpec.DoubleValue STEP_REACH_CLAMP_MULTI;
    public static final ModConfigSpec.DoubleValue BIPED_STRIDE_LEAD;
    public static final ModConfigSpec.DoubleValue STEP_REACH_MULTI;
    /**
     * Declared before SPEED_SCALE but defined after it in the static block; the generated file
     * follows the definition order, not this field order.
     */
    public static final ModConfigSpec.DoubleValue MAX_TARGET_SPEED;
    public static final ModConfigSpec.DoubleValue SPEED_SCALE;
    public static final ModConfigSpec.DoubleValue GAIT_BOB;
    public static final ModConfigSpec.DoubleValue GAIT_SURGE;
    public static final ModConfigSpec.DoubleValue SWING_ARC;
    public static final ModConfigSpec.DoubleValue GAIT_MULTI;
    public static final ModConfigSpec.DoubleValue FOOT_SUPPORT;
    public static final ModConfigSpec.BooleanValue MULTI_SEQUENTIAL;
    public static final ModConfigSpec.DoubleValue LEG_LIFT;
    public static final ModConfigSpec.DoubleValue MAX_TARGET_SPEED_MULTI;
    public static final ModConfigSpec.DoubleValue SPEED_LIMIT;
    public static final ModConfigSpec.BooleanValue KINEMATIC_HULL;
    public static final ModConfigSpec.DoubleValue GAIT_DAMPING;
    public static final ModConfigSpec.DoubleValue TURN_CAP;
    public static final ModConfigSpec.DoubleValue TURN_CAP_GAIN;
    public static final ModConfigSpec.DoubleValue TURN_SLOWDOWN;


    static {
        // One builder collects every entry in call order, and that is the order the options appear
        // in the file; no push or pop is used, so all keys sit at the top level. A new option must
        // be defined before the build call at the end.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // The quoted key, not the field name, is what the file stores, so renaming a key orphans
        // values players already set, while renaming the field is harmless.
        AUTO_WIRE_CONSUMES = b.comment("Whether the binder consumes one Drive By Wire wire item per connection it creates.")
                .translation("walkers_wired.config.auto_wire_consumes")
                .define("autoWireConsumes", true);
        // Integer entry, default 8 blocks, range 3 to 32 inclusive; the spec treats a file value
        // outside the range as invalid and corrects it when loading, so readers can rely on those
        // bounds.
        CONTROL_RANGE = b.comment("Maximum distance (blocks) between a terminal user and the terminal block.",
                        "Keeps a player from typing into a terminal he walked away from.")
                .translation("walkers_wired.config.control_range")
                .defineInRange("controlRange", 8, 3, 32);
        // Default 1.6, range 1.0 to 6.0; by the description's own scale the 1.0 floor allows no
        // stride beyond the upstream length.
        BIPED_STRIDE = b.comment("BIPED stride cap at TOP gear (2.8 = steps get 2.8x longer than the upstream walk).",
                        "Stride follows the gear speed ratio; this only caps it. Raise it together with",
                        "the gear speeds, or the feet start sliding at high gears.")
                .translation("walkers_wired.config.biped_stride")
                .defineInRange("bipedStrideCap", 1.6, 1.0, 6.0);
        // Default 1.0 leaves the extra multiplier off, and the 2.0 ceiling bounds it at double the
        // gear-ratio stride.
        BIPED_STRIDE_BOOST = b.comment("BIPED extra stride multiplier on top of the gear speed ratio (1.0 = off).",
                        "1.15 makes both low and high gears take ~15% longer steps; the step frequency",
                        "stays identical across gears. Too high and the feet stop reaching the ground.")
                .translation("walkers_wired.config.biped_stride_boost")
                .defineInRange("bipedStrideBoost", 1.0, 1.0, 2.0);
        // Default 2.4, range 1.0 to 4.0, a lower ceiling than the 6.0 allowed for the normal biped
        // cap.
        REVERSE_STRIDE = b.comment("REVERSE-KNEE biped stride cap at TOP gear.",
                        "Bird/dinosaur legs bend backwards and usually take shorter steps than",
                        "human-style knees, so this set is separate.")
                .translation("walkers_wired.config.reverse_stride")
                .defineInRange("reverseStrideCap", 2.4, 1.0, 4.0);
        // With the description's 6-tick base, the range 0.5 to 2.0 spans 3 to 12 ticks between
        // steps; the default 1.0 keeps 6.
        BIPED_CADENCE = b.comment("BIPED fixed step interval multiplier (1.0 = 6 ticks between steps).",
                        "Same for every gear: only the stride changes with gear.")
                .translation("walkers_wired.config.biped_cadence")
                .defineInRange("bipedStepCadence", 1.0, 0.5, 2.0);
        // Default 1.15 on the same 6-tick base gives 6.9 ticks, so at defaults reverse-knee bipeds
        // step slightly less often than normal ones.
        REVERSE_CADENCE = b.comment("REVERSE-KNEE biped fixed step interval multiplier (1.15 = slightly slower).",
                        "Used instead of bipedStepCadence when the knee bends backwards.")
                .translation("walkers_wired.config.reverse_cadence")
                .defineInRange("reverseStepCadence", 1.15, 0.5, 2.0);
        // Default 0.0 leaves auto lean off. Under the description's linear rule across gears 1 to
        // 5, the 0.3 ceiling would add 0.075 rad per gear and reach 0.3 at gear 5.
        RUN_LEAN = b.comment("Torso pitch (radians) at TOP gear while running forward.",
                        "Scales linearly with gear: gear 1 = 0, gear 5 = this value (0.12 ~ 7 degrees).",
                        "0 disables auto lean; manual Alt+mouse leaning still overrides it.")
                .translation("walkers_wired.config.run_lean")
                .defineInRange("runLean", 0.0, 0.0, 0.3);
        // Default 1.10 raises lift 10% over upstream; the 1.0 floor means this setting can never
        // lower the lift below upstream.
        STEP_HEIGHT = b.comment("Step height multiplier (1.0 = upstream, 1.25 = higher knees while running).",
                        "Raised feet clear terrain better and look less like shuffling.")
                .translation("walkers_wired.config.step_height")
                .defineInRange("stepHeightScale", 1.10, 1.0, 2.5);
        // Against the description's upstream lift of 0.2 times stand height, the default 1.6 gives
        // 0.32 times stand height and the 2.5 ceiling gives 0.5.
        STEP_HEIGHT_MULTI = b.comment("Step height multiplier for MULTI-LEGGED walkers (1.0 = upstream).",
                        "Upstream caps the lift at 0.2 * stand height, which for short multi-leg legs is only",
                        "a few pixels - the feet scrape along the floor and it reads as walking on its knees.",
                        "1.6 lifts the knees properly; too high and the walker looks like it is marching.")
                .translation("walkers_wired.config.step_height_multi")
                .defineInRange("stepHeightMulti", 1.6, 1.0, 2.5);
        // Range 0.0 to 4.0, default 1.0; on the description's scale the 4.0 ceiling is four times
        // vanilla push strength.
        EXTERNAL_THRUST = b.comment("How strongly thrust from OTHER mods (Create Propulsion thrusters, RCS, explosions...)",
                        "moves a walker. walker physics runs a velocity-matching controller that normally",
                        "erases any external push, so this restores it. 0 disables, 1 = vanilla strength,",
                        "above 1 exaggerates the push.")
                .translation("walkers_wired.config.external_thrust")
                .defineInRange("externalThrust", 1.0, 0.0, 4.0);
        // Worked from the description's thresholds: the governor sees lag times this value, so at
        // the default 0.85 the speed cut starts at a real lag of about 1.41 (1.2 / 0.85) and the
        // 10% floor moves to about 2.59 (2.2 / 0.85). The 0.4 floor keeps seen lag from ever
        // dropping below 40% of real lag.
        GAIT_LAG_SCALE = b.comment("How strictly the walker slows down when its feet lag behind (the gait governor).",
                        "Upstream cuts target speed as soon as gaitLag passes 1.2 and is at 10% by 2.2,",
                        "which is why high gears used to feel no faster. This multiplies the lag it sees:",
                        "1.0 = upstream, 0.8 = noticeably faster top speed, too low makes the feet slide.")
                .translation("walkers_wired.config.gait_lag_scale")
                .defineInRange("gaitLagScale", 0.85, 0.4, 1.0);
        // At the default 1.2 the description's probes of 1.0, 1.6 and 0.6 blocks become 1.2, 1.92
        // and 0.72; the 2.5 ceiling would put the far probe at 4.0 blocks.
        STEP_REACH = b.comment("How far ahead the walker probes for its next footstep (1.0 = upstream).",
                        "Upstream only tries 1.0 / 1.6 / 0.6 blocks ahead, so a step can never be longer",
                        "than 1.6 blocks and the hip/knee barely rotate. 1.5 makes the far probe 2.4 blocks.",
                        "Too high and the walker starts reaching for ground it cannot get to (feet slip).")
                .translation("walkers_wired.config.step_reach")
                .defineInRange("stepReach", 1.2, 1.0, 2.5);
        // Default 1.0 forwards leg thrust unchanged; because the range reaches 3.0, forwarded
        // thrust can be up to three times its size.
        LEG_THRUST_SHARE = b.comment("Share of thrust that lands on a LEG sub-level and is forwarded to the hull.",
                        "Every leg segment is its own Sable sub-level, so a thruster mounted on a leg pushes",
                        "only that leg; the hull's controller never sees the force. 1.0 forwards all of it,",
                        "0 disables the forwarding (legs then only twitch).")
                .translation("walkers_wired.config.leg_thrust_share")
                .defineInRange("legThrustShare", 1.0, 0.0, 3.0);
        // Fraction of leg length, default 0.93, capped at 0.98 so a foothold is never clamped to
        // the full leg length; for a 3-block leg the default allows 2.79 blocks of horizontal
        // reach.
        STEP_REACH_CLAMP = b.comment("Maximum horizontal distance from a hip to its next foothold, as a fraction of leg length.",
                        "Beyond this the IK cannot reach, so the foot gets stretched, clips into the ground and",
                        "jitters at high gears. 0.72 works for most legs; lower it if high gear still looks broken.")
                .translation("walkers_wired.config.step_reach_clamp")
                .defineInRange("stepReachClamp", 0.93, 0.0, 0.98);
        // Default 0.0 is the off value named in the description; the 0.95 ceiling sits slightly
        // below the biped clamp's 0.98.
        STEP_REACH_CLAMP_MULTI = b.comment("Same clamp for MULTI-LEGGED walkers (4+ legs). 0 = off (upstream behaviour).",
                        "Multi-leg legs are short: clamping every foothold to a fraction of their reach pulls",
                        "the feet inwards while turning, which reads as the legs thrashing. Keep at 0 unless",
                        "you specifically see multi-leg feet over-reaching.")
                .translation("walkers_wired.config.step_reach_clamp_multi")
                .defineInRange("stepReachClampMulti", 0.0, 0.0, 0.95);
        // Using the description's min(speed * 0.5, maxHalfStride), at 4 blocks/s the speed term is
        // 2.0, and scaling by the default 1.35 gives a 2.7-block lead.
        BIPED_STRIDE_LEAD = b.comment("BIPED step length multiplier (1.0 = upstream, 1.5 = half again as long).",
                        "Upstream caps the lead at min(speed * 0.5, maxHalfStride), and that speed term is",
                        "what actually binds at normal gears - so raising bipedStrideCap alone changes nothing.",
                        "This scales the lead itself, so the foot plants further ahead and the step trigger",
                        "fires later: fewer, longer steps. Too high and the feet cannot reach the ground.")
                .translation("walkers_wired.config.biped_stride_lead")
                .defineInRange("bipedStrideLead", 1.35, 1.0, 3.0);
        // Default and floor are both 1.0, so out of the box the multi-leg probe matches upstream,
        // and the setting can only lengthen it, up to double.
        STEP_REACH_MULTI = b.comment("Foothold reach multiplier for MULTI-LEGGED walkers (4+ legs). 1.0 = upstream.",
                        "Multi-leg walkers have shorter legs, and stretching the probe then clamping it back",
                        "makes findFoothold miss standable ground and retry, which looks like the feet",
                        "catching on nothing. Leave it at 1.0 unless you really want longer steps.",
                        "Note: bipedStrideCap / stepReach only affect bipeds for the same reason.")
                .translation("walkers_wired.config.step_reach_multi")
                .defineInRange("stepReachMulti", 1.0, 1.0, 2.0);
        // Default 1.0; at 1.35 a gear speed of 4 becomes 5.4 blocks/s before maxTargetSpeed is
        // applied.
        SPEED_SCALE = b.comment("Global multiplier on the walker gear speed table (1.0 = upstream).",
                        "1.35 makes the whole walker ~35% faster; maxTargetSpeed still caps the result.",
                        "Raise bipedStrideCap together with this, otherwise the feet slide at top gear.")
                .translation("walkers_wired.config.speed_scale")
                .defineInRange("speedScale", 1.0, 0.5, 3.0);
        // Zero is the no-cap value, so the range starts at 0.0; MAX_TARGET_SPEED_MULTI replaces
        // this cap for multi-leg walkers unless that entry is 0.
        MAX_TARGET_SPEED = b.comment("Hard cap on the walker's target speed, in blocks per second (0 = no cap).",
                        "Above ~6-8 the legs hit the ground so hard they break off the hull, and the walker",
                        "collapses (log shows 'rebuilt: 1 legs, 1 arms'). Player MC sprinting is 5.6.",
                        "Raise it if your legs are long and sturdy, lower it if parts keep falling off.")
                .translation("walkers_wired.config.max_target_speed")
                .defineInRange("maxTargetSpeed", 14.0, 0.0, 30.0);
        // Plain boolean, default false, so rigid hull motion stays opt-in.
        KINEMATIC_HULL = b.comment("Rigid / kinematic-like hull motion (Create-contraption feel).",
                        "Every physics substep the hull's velocity is overwritten with the controller's target:",
                        "gravity and external pushes stop affecting it, so it moves exactly like a scripted machine.",
                        "Yaw control and leg motion are left alone. Turn off if the walker starts to clip terrain.")
                .translation("walkers_wired.config.kinematic_hull")
                .define("kinematicHull", false);
        // Default 11.5 is lower than maxTargetSpeed's 14.0; the range allows up to 40.0, with 0
        // meaning off.
        SPEED_LIMIT = b.comment("Hard cap on the walker's ACTUAL horizontal speed (blocks/s). 0 = off.",
                        "Thrusters and carry can push the hull faster than the leg joints can follow, which",
                        "shows up as the leg segments drifting out of their sockets. This clamps the real",
                        "velocity every substep, so nothing (thrusters included) can exceed it.")
                .translation("walkers_wired.config.speed_limit")
                .defineInRange("speedLimit", 11.5, 0.0, 40.0);
        // Default 8.0 stands in place of maxTargetSpeed's 14.0 for multi-leg walkers; setting it
        // to 0 falls back to maxTargetSpeed rather than removing the cap.
        MAX_TARGET_SPEED_MULTI = b.comment("Target speed cap for MULTI-LEGGED walkers (0 = use maxTargetSpeed).",
                        "Upstream lets a 4+ legged walker run at 5.5 blocks/s, but their legs are usually",
                        "much shorter than a biped`s, so at top gear the feet cannot keep up: turning in",
                        "place still looks fine, but forward + turn turns into dragging and stuttering.",
                        "4.0 keeps the walker lively while giving the feet time to land.")
                .translation("walkers_wired.config.max_target_speed_multi")
                .defineInRange("maxTargetSpeedMulti", 8.0, 0.0, 30.0);
        // Default 1.0 is the value the description calls smooth; the range runs on to 2.0, past
        // that end of its scale.
        GAIT_DAMPING = b.comment("Damping for the walker`s speed governor. 0 = upstream (oscillates), 1 = smooth.",
                        "Upstream recomputes the speed cut from the PREVIOUS tick`s lag with no damping, so once",
                        "the feet fall behind it limit-cycles: 6.0 -> lag 2.0 -> 1.2 -> catch up -> 6.0 again.",
                        "That reads as the walker lurching, the feet being dragged, and a hard stall whenever",
                        "you turn while moving. This filters the lag asymmetrically: slow down at once,",
                        "speed back up only gradually, so it settles at a speed the legs can actually hold.")
                .translation("walkers_wired.config.gait_damping")
                .defineInRange("gaitDamping", 1.0, 0.0, 2.0);
        // Radians per second, with 0 meaning unlimited; the default 0.85 is the full allowed rate
        // at 1 block/s, where the formula in turnCapGain's description divides by exactly 1.
        TURN_CAP = b.comment("Turn rate limit at low speed, in radians per second (0 = no limit).",
                        "A legged walker cannot pivot while running: the planted feet are fixed in the world,",
                        "and at 7 blocks/s one stance phase already drags them 2 blocks behind. Add ~0.4 rad/s",
                        "of yaw on top and the feet leave the leg`s reach - the log shows skate 2-3 blocks/s,",
                        "lag 2-3.7 and the speed collapsing to 1.2. Turning in place is unaffected.")
                .translation("walkers_wired.config.turn_cap")
                .defineInRange("turnCap", 0.85, 0.0, 3.0);
        // Traced with defaults: at 7 blocks/s the divisor is 1 + 0.28 * 6 = 2.68, so the limit is
        // 0.85 / 2.68, about 0.32 rad/s. A gain of 0 keeps the limit at turnCap for every speed.
        TURN_CAP_GAIN = b.comment("How fast the turn limit shrinks with speed: allowed = turnCap / (1 + gain * (speed - 1)).",
                        "0.28 gives ~0.30 rad/s at 7 blocks/s, which is the last value in the logs where the",
                        "feet still had skate = 0. Raise it if turning still drags the feet, lower it if the",
                        "walker now turns too wide for your taste.")
                .translation("walkers_wired.config.turn_cap_gain")
                .defineInRange("turnCapGain", 0.28, 0.0, 2.0);
        // Worked with the description's formula: at the default 0.5 and a yaw rate of 0.4 rad/s
        // the factor is 1 / (1 + 0.2), about 0.83, a 17% slowdown. The absolute value makes left
        // and right turns cost the same, and a gain of 0 gives a factor of exactly 1.
        TURN_SLOWDOWN = b.comment("Speed penalty while turning: the gear speed table is multiplied by 1 / (1 + gain * |yawRate|).",
                        "A walker has to fight both translation and rotation while turning, so the same speed drags",
                        "the planted feet out of reach (the log showed skate up to 8 blocks/s at 13 blocks/s).",
                        "This lowers the COMMANDED speed, not just the target, so the leg plan and the actual",
                        "motion stay consistent. 1.5 roughly halves the speed at 0.4 rad/s. 0 disables.")
                .translation("walkers_wired.config.turn_slowdown")
                .defineInRange("turnSlowdown", 0.5, 0.0, 5.0);
        // Default 1.0, which the description calls subtle, with 3.0 as the ceiling; for multi-leg
        // walkers gaitMulti scales this amplitude further.
        GAIT_BOB = b.comment("How much the hull bobs while walking (0 = off, upstream does almost nothing).",
                        "The body sinks as a foot lands (knee absorbs the weight) and rises as the leg",
                        "pushes off, so the stance leg visibly bends and extends instead of just being",
                        "dragged along at a constant height. 1.0 is subtle, 2.0 is a heavy stomp.",
                        "Only applied while at least one foot is planted and the walker is moving.")
                .translation("walkers_wired.config.gait_bob")
                .defineInRange("gaitBob", 1.0, 0.0, 3.0);
        // Same 0.0 to 3.0 range and 1.0 default as gaitBob; gaitMulti scales both for multi-leg
        // walkers.
        GAIT_SURGE = b.comment("How much the hull's speed pulses with each step (0 = off).",
                        "The walker slows a touch as a foot lands and speeds up as the leg extends,",
                        "so the body stops gliding at a constant speed. This is what makes it read as",
                        "'the legs are pushing the body' rather than 'the core tows the legs'.",
                        "Too high and the feet start lagging behind the plan (feet slip).")
                .translation("walkers_wired.config.gait_surge")
                .defineInRange("gaitSurge", 1.0, 0.0, 3.0);
        // 0 reproduces the upstream arc and the default 1.0 the natural one, with the range going
        // on to 2.0.
        SWING_ARC = b.comment("Shape of a swinging leg's arc (0 = upstream, 1 = natural).",
                        "Upstream slides the foot diagonally into its landing spot and is still drifting",
                        "forward at the last moment. 1.0 moves the foot to above the landing spot in the",
                        "first 80% of the swing and then drops it straight down, peak lift slightly early.",
                        "0 restores the upstream arc exactly.")
                .translation("walkers_wired.config.swing_arc")
                .defineInRange("swingArc", 1.0, 0.0, 2.0);
        // The default 0.0 turns bob and surge off for multi-leg walkers even though both biped
        // defaults are 1.0; the 1.0 ceiling means they never get more bob or surge than bipeds.
        GAIT_MULTI = b.comment("Scale of the gait bob/surge for MULTI-LEGGED walkers (3+ legs). 1.0 = same as bipeds.",
                        "Multi-leg walkers have short legs and land a foot several times a second, so the same",
                        "bob amplitude turns into a body-wide shudder and makes the planted feet twitch.",
                        "0.35 keeps a hint of weight without shaking; 0 turns the effect off entirely for them.")
                .translation("walkers_wired.config.gait_multi")
                .defineInRange("gaitMulti", 0.0, 0.0, 1.0);
        // Default 0.0 leaves foot support off; at the description's limit of 0.06 per tick,
        // lifting the hull a full 0.3 blocks would take at least five ticks.
        FOOT_SUPPORT = b.comment("When a planted foot ends up BELOW its foothold (leg too short to fold that far),",
                        "lift the hull instead of letting the foot burrow into the block. The foot then gets",
                        "enough room to bend and stops being dragged along the ground. 0 disables.",
                        "Only reacts past 0.12 blocks of penetration, and at most 0.06 per tick.")
                .translation("walkers_wired.config.foot_support")
                .defineInRange("footSupport", 0.0, 0.0, 2.0);
        // Default 0.0 is off; at the description's 0.2 a leg with a 2-block stand height lifts the
        // hull 0.4 blocks, and the 0.6 ceiling would lift it 1.2.
        LEG_LIFT = b.comment("Multi-leg only: raises the hull by this fraction of the leg stand height (0 = off).",
                        "A foot buried deep inside a block is usually not a bad foothold but a hip that sits too",
                        "close to the foot: the IK target falls inside the leg`s minimum fold, so the solver",
                        "pushes the foot straight down into the ground. Lifting the hull gives it room to fold.",
                        "0.2 is subtle; 0.35 if feet still bury.")
                .translation("walkers_wired.config.leg_lift")
                .defineInRange("legLift", 0.0, 0.0, 0.6);
        // Default true, so four-legged walkers step one leg at a time unless a player turns it
        // off; by its description, walkers with any other leg count fall outside this switch.
        MULTI_SEQUENTIAL = b.comment("MULTI-LEGGED (exactly 4 legs): allow only one leg in the air at a time.",
                        "Upstream picks which leg steps by each leg`s own need value, with no shared rhythm, so",
                        "the four legs read as walking independently. One-at-a-time gives a steady table-like",
                        "walk with three feet always planted. Set false to go back to the upstream trot.")
                .translation("walkers_wired.config.multi_sequential")
                .define("multiSequential", true);
        // build() freezes the collected entries into the spec and must stay last in the block; the
        // handles above become readable only once this SPEC is registered and its file is loaded.
        SPEC = b.build();
    }

    /**
     * The class is only a holder for static config handles, so its constructor is private and it
     * is never instantiated.
     */
    private WiredConfig() {}
}
