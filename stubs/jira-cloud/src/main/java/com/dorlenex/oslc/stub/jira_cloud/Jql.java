/*
 * Stand-in for Jira Cloud: JQL, parsed and evaluated over the site's issues (the clauses, operators and ORDER BY
 * fields Jira offers for the fields the data holds).
 */
package com.dorlenex.oslc.stub.jira_cloud;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A parsed JQL query: a condition on issues (null when the query has no clause) and its ORDER BY.
 */
final class Jql {

    record Sort(String field, boolean ascending) {
    }

    final Predicate<Store.Issue> where;
    final List<Sort> orderBy;
    private final Store store;

    private Jql(Predicate<Store.Issue> where, List<Sort> orderBy, Store store) {
        this.where = where;
        this.orderBy = orderBy;
        this.store = store;
    }

    /**
     * Parses a query for a caller: values are resolved against what the caller may browse, dates read in the caller's
     * time zone. A malformed query or an unknown value is a 400 in Jira's shape.
     */
    static Jql parse(String text, Store store, Store.User user, ZoneId zone) {
        Parser parser = new Parser(tokenize(text), store, user, zone);
        return parser.query();
    }

    Comparator<Store.Issue> comparator() {
        List<Sort> sorts = orderBy.isEmpty() ? List.of(new Sort("created", false)) : orderBy;
        Comparator<Store.Issue> comparator = null;
        for (Sort sort : sorts) {
            Comparator<Store.Issue> next = sortKey(sort.field());
            next = sort.ascending() ? next : next.reversed();
            comparator = comparator == null ? next : comparator.thenComparing(next);
        }
        return comparator.thenComparing(Comparator.comparingLong((Store.Issue i) -> i.id).reversed());
    }

    private Comparator<Store.Issue> sortKey(String field) {
        Comparator<String> text = Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER);
        return switch (field) {
            case "created", "createddate" -> Comparator.comparing(i -> i.created);
            case "updated", "updateddate" -> Comparator.comparing(i -> i.updated);
            case "resolutiondate", "resolved" -> Comparator.comparing(i -> i.resolutionDate, Comparator.nullsLast(Comparator.naturalOrder()));
            case "duedate", "due" -> Comparator.comparing(i -> i.dueDate, Comparator.nullsLast(Comparator.naturalOrder()));
            case "key", "issuekey" -> Comparator.comparing((Store.Issue i) -> store.projects.get(i.projectId).key).thenComparingInt(Store.Issue::number);
            case "id" -> Comparator.comparingLong(i -> i.id);
            case "summary" -> Comparator.comparing(i -> i.summary, text);
            case "project" -> Comparator.comparing(i -> store.projects.get(i.projectId).key, text);
            case "issuetype", "type" -> Comparator.comparing(i -> store.issueTypes.get(i.issueTypeId).name, text);
            case "status" -> Comparator.comparing(i -> i.statusId == null || !store.statuses.containsKey(i.statusId) ? null : store.statuses.get(i.statusId).name, text);
            case "priority" -> Comparator.comparingInt(i -> new ArrayList<>(store.priorities.keySet()).indexOf(i.priorityId));
            case "assignee", "reporter", "creator" -> Comparator.comparing(i -> store.user(userOf(i, field)).map(u -> u.displayName).orElse(null), text);
            default -> throw HttpError.jira(400, "Not able to sort using field '" + field + "'.");
        };
    }

    private static String userOf(Store.Issue i, String field) {
        return switch (field) {
            case "assignee" -> i.assignee;
            case "creator" -> i.creator;
            default -> i.reporter;
        };
    }

    // ---- tokens

    private enum Kind { WORD, STRING, LPAREN, RPAREN, COMMA, OP, EOF }

    private record Token(Kind kind, String text) {
        boolean is(String keyword) {
            return kind == Kind.WORD && text.equalsIgnoreCase(keyword);
        }
    }

    private static List<Token> tokenize(String text) {
        List<Token> tokens = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '(') {
                tokens.add(new Token(Kind.LPAREN, "("));
                i++;
            } else if (c == ')') {
                tokens.add(new Token(Kind.RPAREN, ")"));
                i++;
            } else if (c == ',') {
                tokens.add(new Token(Kind.COMMA, ","));
                i++;
            } else if (c == '"' || c == '\'') {
                StringBuilder sb = new StringBuilder();
                int j = i + 1;
                while (j < text.length() && text.charAt(j) != c) {
                    if (text.charAt(j) == '\\' && j + 1 < text.length()) {
                        j++;
                    }
                    sb.append(text.charAt(j));
                    j++;
                }
                if (j >= text.length()) {
                    throw HttpError.jira(400, "Error in the JQL Query: The quoted string '" + sb + "' has not been completed.");
                }
                tokens.add(new Token(Kind.STRING, sb.toString()));
                i = j + 1;
            } else if ("=!<>~".indexOf(c) >= 0) {
                String op = i + 1 < text.length() && "=~".indexOf(text.charAt(i + 1)) >= 0 && c != '=' && c != '~'
                        ? text.substring(i, i + 2) : String.valueOf(c);
                if (op.equals("!")) {
                    throw HttpError.jira(400, "Error in the JQL Query: The character '!' is a reserved JQL character.");
                }
                tokens.add(new Token(Kind.OP, op));
                i += op.length();
            } else {
                int j = i;
                while (j < text.length() && !Character.isWhitespace(text.charAt(j)) && "()=!<>~,\"'".indexOf(text.charAt(j)) < 0) {
                    j++;
                }
                tokens.add(new Token(Kind.WORD, text.substring(i, j)));
                i = j;
            }
        }
        tokens.add(new Token(Kind.EOF, ""));
        return tokens;
    }

    // ---- parser

    /** A value of a clause: a literal, or EMPTY (the keyword, unquoted). */
    private record Operand(String value, boolean empty) {
    }

    private static final class Parser {
        private static final Set<String> RESERVED = Set.of("and", "or", "not", "in", "is", "empty", "null", "order", "by");

        private final List<Token> tokens;
        private final Store store;
        private final Store.User user;
        private final ZoneId zone;
        private int position;

        Parser(List<Token> tokens, Store store, Store.User user, ZoneId zone) {
            this.tokens = tokens;
            this.store = store;
            this.user = user;
            this.zone = zone;
        }

        private Token peek() {
            return tokens.get(position);
        }

        private Token next() {
            return tokens.get(position++);
        }

        private HttpError syntax(String expected) {
            Token token = peek();
            String found = token.kind() == Kind.EOF ? "the end of the query" : "'" + token.text() + "'";
            return HttpError.jira(400, "Error in the JQL Query: Expecting " + expected + " but got " + found + ".");
        }

        private void expect(String keyword) {
            if (!next().is(keyword)) {
                position--;
                throw syntax("'" + keyword + "'");
            }
        }

        Jql query() {
            Predicate<Store.Issue> where = null;
            if (peek().kind() != Kind.EOF && !peek().is("order")) {
                where = or();
            }
            List<Sort> sorts = new ArrayList<>();
            if (peek().is("order")) {
                next();
                expect("by");
                do {
                    Token field = next();
                    if (field.kind() != Kind.WORD && field.kind() != Kind.STRING) {
                        position--;
                        throw syntax("a field name");
                    }
                    boolean ascending = true;
                    if (peek().is("asc") || peek().is("desc")) {
                        ascending = next().is("asc");
                    }
                    sorts.add(new Sort(field.text().toLowerCase(Locale.ROOT), ascending));
                } while (peek().kind() == Kind.COMMA && next() != null);
            }
            if (peek().kind() != Kind.EOF) {
                throw syntax("'AND', 'OR' or 'ORDER BY'");
            }
            Jql jql = new Jql(where, sorts, store);
            jql.comparator(); // checks the ORDER BY fields
            return jql;
        }

        private Predicate<Store.Issue> or() {
            Predicate<Store.Issue> left = and();
            while (peek().is("or")) {
                next();
                left = left.or(and());
            }
            return left;
        }

        private Predicate<Store.Issue> and() {
            Predicate<Store.Issue> left = not();
            while (peek().is("and")) {
                next();
                left = left.and(not());
            }
            return left;
        }

        private Predicate<Store.Issue> not() {
            if (peek().is("not")) {
                next();
                return not().negate();
            }
            if (peek().kind() == Kind.LPAREN) {
                next();
                Predicate<Store.Issue> inner = or();
                if (next().kind() != Kind.RPAREN) {
                    position--;
                    throw syntax("')'");
                }
                return inner;
            }
            return clause();
        }

        private Predicate<Store.Issue> clause() {
            Token fieldToken = next();
            if ((fieldToken.kind() != Kind.WORD && fieldToken.kind() != Kind.STRING)
                    || (fieldToken.kind() == Kind.WORD && RESERVED.contains(fieldToken.text().toLowerCase(Locale.ROOT)))) {
                position--;
                throw syntax("a field name");
            }
            Field field = field(fieldToken.text());
            if (peek().is("is")) {
                next();
                boolean negated = false;
                if (peek().is("not")) {
                    next();
                    negated = true;
                }
                if (!peek().is("empty") && !peek().is("null")) {
                    throw syntax("'EMPTY'");
                }
                next();
                Predicate<Store.Issue> isEmpty = field.isEmpty();
                return negated ? isEmpty.negate() : isEmpty;
            }
            if (peek().is("not")) {
                next();
                expect("in");
                return field.notIn(list(field));
            }
            if (peek().is("in")) {
                next();
                return field.in(list(field));
            }
            // The operator must be a symbol token, so Jira's history operators WAS, WAS IN and
            // CHANGED are refused here with "Expecting an operator" (e.g. status WAS Done), though
            // Jira accepts them for fields such as status and assignee.
            Token op = next();
            if (op.kind() != Kind.OP) {
                position--;
                throw syntax("an operator");
            }
            return field.compare(op.text(), operand(field));
        }

        private List<Operand> list(Field field) {
            if (next().kind() != Kind.LPAREN) {
                position--;
                throw syntax("'('");
            }
            List<Operand> values = new ArrayList<>();
            do {
                values.add(operand(field));
            } while (peek().kind() == Kind.COMMA && next() != null);
            if (next().kind() != Kind.RPAREN) {
                position--;
                throw syntax("')'");
            }
            return values;
        }

        private Operand operand(Field field) {
            Token token = next();
            if (token.kind() == Kind.STRING) {
                return new Operand(token.text(), false);
            }
            if (token.kind() != Kind.WORD) {
                position--;
                throw syntax("a value");
            }
            if (token.is("empty") || token.is("null")) {
                return new Operand(null, true);
            }
            // Only currentUser() and now() are known here, and neither takes arguments. Jira also
            // offers functions such as startOfDay(), membersOf() and openSprints(), and lets many
            // of them take arguments. In this stub any other name gives the 400 below. A call with
            // an argument, e.g. startOfDay(-1d), fails earlier with "Expecting ')'".
            if (peek().kind() == Kind.LPAREN) {
                next();
                if (next().kind() != Kind.RPAREN) {
                    position--;
                    throw syntax("')'");
                }
                if (token.is("currentUser")) {
                    return new Operand(user.accountId, false);
                }
                if (token.is("now")) {
                    return new Operand(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(LocalDateTime.now(zone)), false);
                }
                throw HttpError.jira(400, "Unable to find JQL function '" + token.text() + "()'.");
            }
            return new Operand(token.text(), false);
        }

        // ---- fields

        private Field field(String name) {
            String lower = name.toLowerCase(Locale.ROOT);
            return switch (lower) {
                case "project" -> new RefField(name, i -> List.of(i.projectId), value -> store.projects.values().stream()
                        .filter(p -> store.canBrowse(user, p))
                        .filter(p -> p.id.equals(value) || p.key.equalsIgnoreCase(value) || p.name.equalsIgnoreCase(value))
                        .map(p -> p.id));
                case "issuetype", "type" -> new RefField(name, i -> List.of(i.issueTypeId), value -> store.issueTypes.values().stream()
                        .filter(t -> t.id.equals(value) || t.name.equalsIgnoreCase(value)).map(t -> t.id));
                case "status" -> new RefField(name, i -> i.statusId == null ? List.of() : List.of(i.statusId),
                        value -> store.statuses.values().stream().filter(s -> s.id.equals(value) || s.name.equalsIgnoreCase(value)).map(s -> s.id));
                case "statuscategory" -> new RefField(name, i -> i.statusId == null || !store.statuses.containsKey(i.statusId) ? List.of()
                        : List.of(store.statuses.get(i.statusId).category), value -> Stream.of(category(value)).filter(Objects::nonNull));
                case "fixversion" -> new RefField(name, i -> i.fixVersions, this::versionIds);
                case "affectedversion" -> new RefField(name, i -> i.versions, this::versionIds);
                case "priority" -> new RefField(name, i -> i.priorityId == null ? List.of() : List.of(i.priorityId),
                        value -> store.priorities.values().stream().filter(p -> p.id.equals(value) || p.name.equalsIgnoreCase(value)).map(p -> p.id));
                case "resolution" -> new RefField(name, i -> i.resolutionId == null ? List.of() : List.of(i.resolutionId),
                        value -> store.resolutions.values().stream().filter(r -> r.id.equals(value) || r.name.equalsIgnoreCase(value)).map(r -> r.id));
                case "component" -> new RefField(name, i -> i.components, value -> store.projects.values().stream()
                        .filter(p -> store.canBrowse(user, p)).flatMap(p -> p.components.stream())
                        .filter(c -> c.id.equals(value) || c.name.equalsIgnoreCase(value)).map(c -> c.id));
                case "reporter", "assignee", "creator" -> new RefField(name,
                        i -> Stream.of(userOf(i, lower)).filter(Objects::nonNull).toList(),
                        value -> store.users.values().stream().filter(u -> u.accountId.equals(value)
                                || (u.email != null && u.email.equalsIgnoreCase(value)) || u.displayName.equalsIgnoreCase(value))
                                .map(u -> u.accountId));
                case "labels" -> new RefField(name, i -> i.labels, Stream::of);
                case "key", "issuekey", "id", "issue" -> new RefField(name, i -> List.of(i.key.toUpperCase(Locale.ROOT), String.valueOf(i.id)),
                        value -> Stream.of(value.toUpperCase(Locale.ROOT))) {
                    @Override
                    boolean strict() {
                        return false;
                    }
                };
                case "summary" -> new TextField(name, i -> i.summary);
                case "description" -> new TextField(name, i -> i.description);
                // Jira's text field also searches environment, comments and text custom fields.
                // Here it joins only summary, description and labels.
                case "text" -> new TextField(name, i -> i.summary + "\n" + Objects.toString(i.description, "") + "\n" + String.join(" ", i.labels));
                case "created", "createddate" -> new DateField(name, i -> i.created);
                case "updated", "updateddate" -> new DateField(name, i -> i.updated);
                case "resolutiondate", "resolved" -> new DateField(name, i -> i.resolutionDate);
                case "duedate", "due" -> new DateField(name, i -> i.dueDate == null ? null : i.dueDate.atStartOfDay(zone).toInstant());
                // Only the names above are known. Any other field, including Jira's custom fields
                // (e.g. cf[10010]) and fields Jira does offer such as parent, is refused here as
                // not existing.
                default -> throw HttpError.jira(400, "Field '" + name + "' does not exist or you do not have permission to view it.");
            };
        }

        private String category(String value) {
            Map<String, String> categories = Map.of("new", "new", "to do", "new", "2", "new", "indeterminate", "indeterminate",
                    "in progress", "indeterminate", "4", "indeterminate", "done", "done", "3", "done");
            return categories.get(value.toLowerCase(Locale.ROOT));
        }

        private Stream<String> versionIds(String value) {
            return store.projects.values().stream().filter(p -> store.canBrowse(user, p)).flatMap(p -> p.versions.stream())
                    .filter(v -> v.id.equals(value) || v.name.equalsIgnoreCase(value)).map(v -> v.id);
        }

        private abstract class Field {
            final String name;

            Field(String name) {
                this.name = name;
            }

            HttpError unsupported(String operator) {
                return HttpError.jira(400, "The operator '" + operator + "' is not supported by the '" + name + "' field.");
            }

            abstract Predicate<Store.Issue> isEmpty();

            Predicate<Store.Issue> in(List<Operand> values) {
                throw unsupported("in");
            }

            Predicate<Store.Issue> notIn(List<Operand> values) {
                throw unsupported("not in");
            }

            abstract Predicate<Store.Issue> compare(String operator, Operand value);
        }

        /** A field whose values are ids (or plain values), matched by =, !=, IN, NOT IN and IS EMPTY. */
        private class RefField extends Field {
            private final Function<Store.Issue, Collection<String>> values;
            private final Function<String, Stream<String>> resolver;

            RefField(String name, Function<Store.Issue, Collection<String>> values, Function<String, Stream<String>> resolver) {
                super(name);
                this.values = values;
                this.resolver = resolver;
            }

            boolean strict() {
                return true;
            }

            private Set<String> resolve(Operand operand) {
                Set<String> ids = resolver.apply(operand.value()).collect(Collectors.toSet());
                if (ids.isEmpty() && strict()) {
                    throw HttpError.jira(400, "The value '" + operand.value() + "' does not exist for the field '" + name + "'.");
                }
                return ids;
            }

            @Override
            Predicate<Store.Issue> isEmpty() {
                return i -> values.apply(i).isEmpty();
            }

            @Override
            Predicate<Store.Issue> in(List<Operand> operands) {
                boolean withEmpty = operands.stream().anyMatch(Operand::empty);
                Set<String> ids = new HashSet<>();
                operands.stream().filter(o -> !o.empty()).forEach(o -> ids.addAll(resolve(o)));
                return i -> {
                    Collection<String> issueValues = values.apply(i);
                    return (withEmpty && issueValues.isEmpty()) || issueValues.stream().anyMatch(ids::contains);
                };
            }

            @Override
            Predicate<Store.Issue> notIn(List<Operand> operands) {
                Predicate<Store.Issue> in = in(operands);
                // as in Jira, an issue without a value matches no negative clause
                return i -> !values.apply(i).isEmpty() && !in.test(i);
            }

            @Override
            Predicate<Store.Issue> compare(String operator, Operand operand) {
                return switch (operator) {
                    case "=" -> operand.empty() ? isEmpty() : in(List.of(operand));
                    case "!=" -> operand.empty() ? isEmpty().negate() : notIn(List.of(operand));
                    // Only = and != (plus IN, NOT IN and IS) work on these fields. Jira also
                    // allows <, <=, > and >= on priority (e.g. priority > Medium), which is
                    // refused here as unsupported.
                    default -> throw unsupported(operator);
                };
            }
        }

        /** A text field, matched by ~ and !~ on its words. */
        private class TextField extends Field {
            private final Function<Store.Issue, String> text;

            TextField(String name, Function<Store.Issue, String> text) {
                super(name);
                this.text = text;
            }

            @Override
            Predicate<Store.Issue> isEmpty() {
                return i -> text.apply(i) == null || text.apply(i).isBlank();
            }

            @Override
            Predicate<Store.Issue> compare(String operator, Operand operand) {
                if (operand.empty()) {
                    throw unsupported(operator);
                }
                return switch (operator) {
                    case "~" -> i -> matches(text.apply(i), operand.value());
                    case "!~" -> i -> text.apply(i) != null && !matches(text.apply(i), operand.value());
                    default -> throw unsupported(operator);
                };
            }
        }

        /** A date-time field, compared with =, !=, <, <=, >, >= against a date in the caller's time zone. */
        private class DateField extends Field {
            private final Function<Store.Issue, Instant> date;

            DateField(String name, Function<Store.Issue, Instant> date) {
                super(name);
                this.date = date;
            }

            @Override
            Predicate<Store.Issue> isEmpty() {
                return i -> date.apply(i) == null;
            }

            @Override
            Predicate<Store.Issue> in(List<Operand> values) {
                List<Instant> instants = values.stream().map(this::instant).toList();
                return i -> date.apply(i) != null && instants.contains(date.apply(i));
            }

            @Override
            Predicate<Store.Issue> notIn(List<Operand> values) {
                Predicate<Store.Issue> in = in(values);
                return i -> date.apply(i) != null && !in.test(i);
            }

            @Override
            Predicate<Store.Issue> compare(String operator, Operand operand) {
                if (operand.empty()) {
                    return switch (operator) {
                        case "=" -> isEmpty();
                        case "!=" -> isEmpty().negate();
                        default -> throw unsupported(operator);
                    };
                }
                Instant bound = instant(operand);
                Predicate<Integer> test = switch (operator) {
                    case "=" -> c -> c == 0;
                    case "!=" -> c -> c != 0;
                    case "<" -> c -> c < 0;
                    case "<=" -> c -> c <= 0;
                    case ">" -> c -> c > 0;
                    case ">=" -> c -> c >= 0;
                    default -> throw unsupported(operator);
                };
                return i -> date.apply(i) != null && test.test(date.apply(i).compareTo(bound));
            }

            private Instant instant(Operand operand) {
                String value = operand.value().trim();
                // Only a single signed amount with one unit, e.g. -5d or 2w, is read as relative.
                // A compound period such as '4w 2d', which Jira accepts and which the message
                // below even lists, fails here with that 400.
                Matcher relative = Pattern.compile("([-+]?)(\\d+)([wdhm])").matcher(value);
                if (relative.matches()) {
                    long amount = Long.parseLong(relative.group(2)) * ("-".equals(relative.group(1)) ? -1 : 1);
                    Duration unit = switch (relative.group(3)) {
                        case "w" -> Duration.ofDays(7);
                        case "d" -> Duration.ofDays(1);
                        case "h" -> Duration.ofHours(1);
                        default -> Duration.ofMinutes(1);
                    };
                    return Instant.now().plus(unit.multipliedBy(amount));
                }
                String normalized = value.replace('/', '-');
                try {
                    return LocalDateTime.parse(normalized, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")).atZone(zone).toInstant();
                } catch (DateTimeParseException e) {
                    try {
                        return LocalDate.parse(normalized).atStartOfDay(zone).toInstant();
                    } catch (DateTimeParseException e2) {
                        throw HttpError.jira(400, "Date value '" + value + "' for field '" + name + "' is invalid. Valid formats include: "
                                + "'yyyy/MM/dd HH:mm', 'yyyy-MM-dd HH:mm', 'yyyy/MM/dd', 'yyyy-MM-dd', or a period format e.g. '-5d', '4w 2d'.");
                    }
                }
            }
        }
    }

    /**
     * Jira's text match, approximated: every word of the query must be a word of the text, or begin one (a short
     * ending, as stemming allows); '*' and '?' are wildcards; a query in quotes is a phrase.
     */
    static boolean matches(String text, String query) {
        if (text == null) {
            return false;
        }
        String lowerText = text.toLowerCase(Locale.ROOT);
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (q.length() > 1 && q.startsWith("\"") && q.endsWith("\"")) {
            return lowerText.contains(q.substring(1, q.length() - 1));
        }
        List<String> words = List.of(lowerText.split("[^\\p{L}\\p{N}]+"));
        for (String term : q.split("[^\\p{L}\\p{N}*?]+")) {
            if (term.isEmpty()) {
                continue;
            }
            Predicate<String> match;
            if (term.contains("*") || term.contains("?")) {
                Pattern pattern = Pattern.compile(Pattern.quote(term).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
                match = word -> pattern.matcher(word).matches();
            } else {
                boolean alphabetic = term.chars().allMatch(Character::isLetter);
                match = word -> word.equals(term) || (alphabetic && word.startsWith(term) && word.length() - term.length() <= 3);
            }
            if (words.stream().noneMatch(match)) {
                return false;
            }
        }
        return true;
    }
}
