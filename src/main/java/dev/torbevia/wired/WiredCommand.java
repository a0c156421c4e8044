/*
 * Registers an operator-only command tree. Its subcommands reload the keymap, report on the
 * terminal block the player is looking at, list that terminal's banks, or count wire network
 * groups near the caller. The two terminal subcommands share the same steps: a 16-block ray pick,
 * then a check for a TerminalBlockEntity at the hit position. Either check failing sends the same
 * "look" message. Each handler's int return becomes the command result, with 0 on failure.
 */
package dev.torbevia.wired;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.torbevia.wired.content.TerminalBlockEntity;
import dev.torbevia.wired.keys.KeyIds;
import dev.torbevia.wired.keys.Keymap;

import edn.stratodonut.drivebywire.wire.WireNetworkManager;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class WiredCommand {

    private WiredCommand() {}

    /**
     * Permission level 2 is required on the root literal, so every subcommand inherits it.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("walkers_wired")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("reload").executes(WiredCommand::reload))
                        .then(Commands.literal("status").executes(WiredCommand::status))
                        .then(Commands.literal("wiredump").executes(WiredCommand::wiredump))
                        .then(Commands.literal("banks").executes(WiredCommand::banks)));
    }

    private static int banks(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // getPlayerOrException throws when the source is not a player, such as the server console,
        // so this subcommand cannot run from there.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        var hit = player.pick(16.0, 0.0F, false);
        // pick can return a miss, and the type check rejects it even when the result is a
        // BlockHitResult.
        if (!(hit instanceof BlockHitResult bhr) || hit.getType() != HitResult.Type.BLOCK) {
            ctx.getSource().sendFailure(Component.translatable("walkers_wired.command.look"));
            return 0;
        }
        if (!(player.level().getBlockEntity(bhr.getBlockPos()) instanceof TerminalBlockEntity term)) {
            ctx.getSource().sendFailure(Component.translatable("walkers_wired.command.look"));
            return 0;
        }
        // Each line goes both to the caller and to the server log.
        for (String l : term.bankDump()) {
            ctx.getSource().sendSuccess(() -> Component.literal("[bank] " + l), false);
            WiredWalkers.LOGGER.info("[bank] {}", l);
        }
        return 1;
    }

    /** Dump diagnostico del wire: grupos totales y conteo cerca de la posicion del origen. */
    private static int wiredump(CommandContext<CommandSourceStack> ctx) {
        ServerLevel level = ctx.getSource().getLevel();
        BlockPos here = BlockPos.containing(ctx.getSource().getPosition());
        int total = 0, near = 0;
        try {
            // The whole lookup sits in a try that catches Throwable, so any failure from the wire
            // library is reported to the caller instead of escaping the command.
            Map<?, ?> network = WireNetworkManager.get(level).getNetwork();
            total = network.size();
            for (Map.Entry<?, ?> e : network.entrySet()) {
                // Keys are cast to Long and decoded as packed block positions. closerThan with 32
                // counts groups strictly within 32 blocks of the caller's block.
                if (BlockPos.of((Long) e.getKey()).closerThan(here, 32)) near++;
            }
        } catch (Throwable t) {
            ctx.getSource().sendFailure(Component.literal("[wire] dump failed: " + t));
            return 0;
        }
        // The counters are copied into effectively final locals because the lambda below cannot
        // capture the reassigned variables.
        int tot = total; int nr = near;
        ctx.getSource().sendSuccess(() -> Component.literal("[wire] groups=" + tot + " near(32)=" + nr + " at " + here), false);
        WiredWalkers.LOGGER.info("[wire] dump groups={} near32={} center={}", tot, nr, here);
        // Returns the total group count, so a world with no groups yields 0, the same result as a
        // failure.
        return total;
    }

    private static int reload(CommandContext<CommandSourceStack> ctx) {
        // The keymap is reloaded before its size is read, so the reported count reflects the fresh
        // bindings.
        Keymap.load();
        int n = Keymap.get().bindings().size();
        // The broadcast flag is true, so other operators also see the reload notice.
        ctx.getSource().sendSuccess(() -> Component.translatable("walkers_wired.command.reload", n), true);
        return n;
    }

    private static int status(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        var hit = player.pick(16.0, 0.0F, false);
        if (!(hit instanceof BlockHitResult bhr) || hit.getType() != HitResult.Type.BLOCK) {
            ctx.getSource().sendFailure(Component.translatable("walkers_wired.command.look"));
            return 0;
        }
        BlockPos pos = bhr.getBlockPos();
        if (!(player.level().getBlockEntity(pos) instanceof TerminalBlockEntity term)) {
            ctx.getSource().sendFailure(Component.translatable("walkers_wired.command.look"));
            return 0;
        }
        // Only the first 8 characters of the bound user's string form are shown.
        var user = term.user == null
                ? Component.translatable("walkers_wired.receiver.unbound")
                : Component.literal(term.user.toString().substring(0, 8));
        // An empty lastKey shows "-" instead of a key name.
        var key = term.lastKey.isEmpty() ? Component.literal("-")
                : Component.literal(KeyIds.display(term.lastKey));
        var walker = term.linkedWalker == null
                ? Component.translatable("walkers_wired.receiver.unbound")
                : Component.literal(term.linkedWalker.toString().substring(0, 8));
        ctx.getSource().sendSuccess(() ->
                Component.translatable("walkers_wired.command.terminal", user, key, term.heldCount), false);
        ctx.getSource().sendSuccess(() ->
                Component.translatable("walkers_wired.command.walker", walker), false);
        return 1;
    }
}
