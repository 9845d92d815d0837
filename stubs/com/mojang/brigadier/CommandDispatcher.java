// Stand-in for Mojang's brigadier, written from this mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public CommandDispatcher() {
    }

    public void register(LiteralArgumentBuilder<S> command) {
        for (LiteralArgumentBuilder<S> root : roots) {
            if (root.getLiteral().equals(command.getLiteral())) {
                command.getChildren().forEach(root::then);
                return;
            }
        }
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Trims the ends and splits on runs of spaces, whereas brigadier reads the input with a
        // StringReader and takes exactly one space between arguments.
        String[] tokens = split(input);
        if (tokens.length == 0) {
            throw new CommandSyntaxException("Unknown command: ");
        }
        Map<String, Object> args = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(tokens, args, source);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /**
     * Takes the raw string and returns Suggestions at once, whereas brigadier takes parse results
     * and returns a CompletableFuture.
     */
    public Suggestions getCompletionSuggestions(String input, S source) {
        int lastSpace = input.lastIndexOf(' ');
        String last = input.substring(lastSpace + 1);
        List<String> out = new ArrayList<>();
        Map<String, Object> args = new HashMap<>();
        List<? extends ArgumentBuilder<S, ?>> children = roots;
        if (lastSpace >= 0) {
            try {
                children = walk(split(input.substring(0, lastSpace)), args, source).getChildren();
            } catch (CommandSyntaxException e) {
                return new Suggestions(out);
            }
        }
        String lower = last.toLowerCase(Locale.ROOT);
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            if (child instanceof LiteralArgumentBuilder<?> lit) {
                if (lit.getLiteral().toLowerCase(Locale.ROOT).startsWith(lower)) {
                    out.add(lit.getLiteral());
                }
            } else if (child instanceof RequiredArgumentBuilder<?, ?> arg && arg.getSuggestionsProvider() != null) {
                @SuppressWarnings("unchecked")
                SuggestionProvider<S> provider = (SuggestionProvider<S>) arg.getSuggestionsProvider();
                try {
                    out.addAll(provider.getSuggestions(new CommandContext<>(source, new HashMap<>(args)),
                            new SuggestionsBuilder(input, lastSpace + 1)).getList());
                } catch (CommandSyntaxException e) {
                    // a failing provider contributes nothing
                }
            }
        }
        return new Suggestions(out);
    }

    private static String[] split(String input) {
        String trimmed = input.trim();
        return trimmed.isEmpty() ? new String[0] : trimmed.split(" +");
    }

    /** The node that the tokens lead to, through the nodes that the source may use. */
    private ArgumentBuilder<S, ?> walk(String[] tokens, Map<String, Object> args, S source) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = null;
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            List<? extends ArgumentBuilder<S, ?>> children = (node == null ? roots : node.getChildren()).stream()
                    .filter(child -> child.getRequirement().test(source)).toList();
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException rejected = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (child instanceof LiteralArgumentBuilder<?> lit && lit.getLiteral().equals(token)) {
                    next = child;
                    break;
                }
            }
            for (int j = 0; next == null && j < children.size(); j++) {
                if (children.get(j) instanceof RequiredArgumentBuilder<?, ?> arg) {
                    try {
                        args.put(arg.getName(), arg.getType().parse(token));
                        next = children.get(j);
                    } catch (CommandSyntaxException e) {
                        if (rejected == null) {
                            rejected = e;
                        }
                    }
                }
            }
            if (next == null) {
                if (i == 0) {
                    throw new CommandSyntaxException("Unknown command: " + token);
                }
                throw rejected != null ? rejected : new CommandSyntaxException("Incorrect argument for command: " + token);
            }
            node = next;
        }
        return node;
    }
}
