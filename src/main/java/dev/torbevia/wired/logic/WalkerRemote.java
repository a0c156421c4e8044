package dev.torbevia.wired.logic;

import dev.torbevia.content.WalkerCoreBlockEntity;
import dev.torbevia.walker.WalkerBrain;
import dev.torbevia.wired.keys.Action;
import dev.torbevia.wired.keys.Keymap;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Переводит удерживаемые каналы в ввод ядра ходока: клавиши движения, передачу,
 * поворот, ручное управление ногой и переключатели park/suction.
 */
public final class WalkerRemote {
    private int keys;
    private int lastKeys;

    private int gear = 1;

    public void stepGear(int delta) {
        // Clamped to 0..GEAR_SPEED.length-1.
        gear = Math.max(0, Math.min(WalkerBrain.GEAR_SPEED.length - 1, gear + delta));
    }

    public int gear() { return gear; }

    // --- наклон корпуса
    private static final double LEAN_STEP = 0.02;
    private static final double LEAN_RETURN = 0.7;
    private double leanRoll;
    private double leanPitch;
    private double lastLeanRoll;
    private double lastLeanPitch;

    // --- поворот корпуса за тик
    private static final double TURN_STEP = 0.06;

    // --- ручное управление выбранной ногой
    private static final int LIMB_STEP = 14;
    private int limb;          // 0 — нет, 1..N — выбранная нога
    private int limbUp;        // накопленное смещение вверх/вниз
    private int limbFwd;

    public int keys() { return keys; }
    public int limb() { return limb; }
    public double leanRoll() { return leanRoll; }

    /** Есть ли что таскать: клавиши, положение ноги или наклон корпуса. */
    public boolean active() { return keys != 0 || limb > 0 || Math.abs(leanRoll) > 1e-3 || Math.abs(leanPitch) > 1e-3; }

    /** Отправлялось ли ядру ручное управление ногой (после отпускания нужен один сброс). */
    private boolean manualActive;

    /** Переводит удерживаемые каналы в состояние и шлёт его ядру.
     *  Возвращает true, если были сообщения на ядро. */
    public boolean update(WalkerCoreBlockEntity core, Set<String> held, Set<String> prevHeld, Keymap map, long gt) {
        int mask = 0;
        int gearSet = -1;
        int gearUp = 0, gearDown = 0;
        int turnLeft = 0, turnRight = 0; // поворот влево / вправо
        for (String ch : held) {
            Action a = map.actionForChannel(ch);
            if (a == Action.NONE) continue;
            // Actions with a nonzero mask are movement bits, ORed together. Only mask-less actions
            // reach the switch.
            if (a.mask() != 0) { mask |= a.mask(); continue; }
            switch (a) {
                // Relies on GEAR_1..GEAR_5 being consecutive in the enum: GEAR_1 maps to gear 0.
                // If several are held, the last one in set iteration order wins.
                case GEAR_1, GEAR_2, GEAR_3, GEAR_4, GEAR_5 -> gearSet = a.ordinal() - Action.GEAR_1.ordinal();
                case GEAR_UP -> gearUp = 1;
                case GEAR_DOWN -> gearDown = 1;
                case TURN_LEFT -> turnLeft = 1;
                case TURN_RIGHT -> turnRight = 1;
                default -> {}
            }
        }
        // разовые действия — только по каналам, нажатым в этом тике
        for (String ch : held) {
            // One-shot actions fire only for channels that were not held in the previous call.
            if (prevHeld.contains(ch)) continue;
            Action a = map.actionForChannel(ch);
            switch (a) {
                case PARK -> {
                    // The guard is static and shared, so a second press on the same core in the
                    // same game tick cannot toggle the flag back.
                    if (firstInTick(core, "park", gt)) { core.parked = !core.parked; core.syncToClients(); }
                }
                case SUCTION -> {
                    if (firstInTick(core, "suction", gt)) { core.suctionOff = !core.suctionOff; core.syncToClients(); }
                }
                // Cycles 0..N, where N is the leg count (at least 1). With 4 legs: 0,1,2,3,4,0.
                case LIMB_NEXT -> limb = (limb + 1) % (Math.max(1, core.legs.size()) + 1);
                // Going back from 0 wraps to the last leg. From 1 it goes to 0, meaning none.
                case LIMB_PREV -> limb = (limb <= 0) ? Math.max(1, core.legs.size())
                        : (limb - 1) % (Math.max(1, core.legs.size()) + 1);
                default -> {}
            }
        }
        // Direct selection comes first, then a single step. Holding both up and down steps neither
        // way.
        if (gearSet >= 0) gear = gearSet;
        if (gearUp != 0 && gearDown == 0) gear = Math.min(WalkerBrain.GEAR_SPEED.length - 1, gear + 1);
        else if (gearDown != 0 && gearUp == 0) gear = Math.max(0, gear - 1);
        // The final clamp also catches a direct selection beyond the available gears.
        gear = Math.max(0, Math.min(WalkerBrain.GEAR_SPEED.length - 1, gear));
        // смещение выбранной ноги накапливается, пока держат клавиши; без выбора — ноль
        if (limb > 0) {
            boolean up = held.stream().anyMatch(c -> map.actionForChannel(c) == Action.LIMB_UP);
            boolean down = held.stream().anyMatch(c -> map.actionForChannel(c) == Action.LIMB_DOWN);
            boolean fwd = held.stream().anyMatch(c -> map.actionForChannel(c) == Action.LIMB_FWD);
            boolean back = held.stream().anyMatch(c -> map.actionForChannel(c) == Action.LIMB_BACK);
            limbUp += (up ? LIMB_STEP : 0) - (down ? LIMB_STEP : 0);
            limbFwd += (fwd ? LIMB_STEP : 0) - (back ? LIMB_STEP : 0);
        } else {
            limbUp = 0;
            limbFwd = 0;
        }
        int out = 0;
        // Gear occupies bits 8–10, and only when a movement bit is set, so no movement sends 0.
        // Example: gear 2 with mask 0x1 gives 0x201.
        if (mask != 0) out = mask | ((gear & 0x7) << 8);
        boolean sent = false;
        // A change is always sent. An unchanged nonzero value is re-sent as a hold. A repeated 0
        // is not sent.
        if (out != lastKeys) {
            core.receiveInput(out, gt);
            lastKeys = out;
            sent = true;
        } else if (out != 0) {
            core.receiveInput(out, gt); // повтор удержания
            sent = true;
        }
        keys = out;
        if (leanRoll != lastLeanRoll || leanPitch != lastLeanPitch) {
            core.receiveLean(leanRoll, leanPitch);
            lastLeanRoll = leanRoll;
            lastLeanPitch = leanPitch;
            sent = true;
        }
        // Both or neither held means no turn. Left is the negative step.
        if (turnLeft != turnRight) { // поворот корпуса
            core.receiveTurn(turnLeft != 0 ? -TURN_STEP : TURN_STEP);
            sent = true;
        }
        // после снятия выбора ноги сброс уходит ровно один раз
        if (limb > 0 || manualActive) {
            core.receiveLimb(limb, limbUp, limbFwd);
            // On the call where the selection drops to 0, manualActive is still true. The zero
            // reset goes out once, and later calls skip it.
            manualActive = (limb > 0);
            sent = true;
        }
        return sent;
    }

    /** Последний игровой тик действия по ключу «позиция ядра:действие» — одно срабатывание за тик. */
    private static final Map<String, Long> LAST_CORE_ACTION = new ConcurrentHashMap<>();

    private static boolean firstInTick(WalkerCoreBlockEntity core, String action, long gt) {
        String k = core.getBlockPos().asLong() + ":" + action;
        Long last = LAST_CORE_ACTION.get(k);
        if (last != null && last == gt) return false;
        LAST_CORE_ACTION.put(k, gt);
        return true;
    }

    /** Снять удержанное: шлёт 0 только если реально что-то уезжало (не спамим). */
    public void reset(WalkerCoreBlockEntity core, long gt) {
        // Zeros are sent only for inputs whose last sent value was nonzero.
        if (lastKeys != 0) core.receiveInput(0, gt);
        if (lastLeanRoll != 0 || lastLeanPitch != 0) core.receiveLean(0, 0);
        if (manualActive) core.receiveLimb(0, 0, 0);
        keys = 0;
        lastKeys = 0;
        leanRoll = 0;
        leanPitch = 0;
        lastLeanRoll = 0;
        lastLeanPitch = 0;
        limb = 0;
        limbUp = 0;
        limbFwd = 0;
        manualActive = false;
    }
}
