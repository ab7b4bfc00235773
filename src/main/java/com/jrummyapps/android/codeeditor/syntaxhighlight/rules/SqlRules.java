/*
 * Overrides only the keyword pattern with SQL function names, data types and reserved words. It is
 * compiled with CASE_INSENSITIVE, so 'SELECT', 'Select' and 'select' all match.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class SqlRules extends GenericPatterns
{
    @Override
    public Pattern getKeywords()
    {
        // Because '_' is a word character, \b rejects keywords embedded in identifiers: 'user_id'
        // and 'counter' yield no match, while 'COUNT(' matches 'COUNT'. CASE_INSENSITIVE on its
        // own folds only US-ASCII letters.
        return Pattern.compile("\\b(abs|avg|case|cast|coalesce|convert|count|current_timestamp|current_user|day|isnull|left|lower|month|nullif|replace|right|session_user|space|substring|sum|system_user|upper|user|year|absolute|action|add|after|alter|as|asc|at|authorization|begin|bigint|binary|bit|by|cascade|char|character|check|checkpoint|close|collate|column|commit|committed|connect|connection|constraint|contains|continue|create|cube|current|current_date|current_time|cursor|database|date|deallocate|dec|decimal|declare|default|delete|desc|distinct|double|drop|dynamic|else|end|end-exec|escape|except|exec|execute|false|fetch|first|float|for|force|foreign|forward|free|from|full|function|global|goto|grant|group|grouping|having|hour|ignore|index|inner|insensitive|insert|instead|int|integer|intersect|into|is|isolation|key|last|level|load|local|max|min|minute|modify|move|name|national|nchar|next|no|numeric|of|off|on|only|open|option|order|out|output|partial|password|precision|prepare|primary|prior|privileges|procedure|public|read|real|references|relative|repeatable|restrict|return|returns|revoke|rollback|rollup|rows|rule|schema|scroll|second|section|select|sequence|serializable|set|size|smallint|static|statistics|table|temp|temporary|then|time|timestamp|to|top|transaction|translation|trigger|true|truncate|uncommitted|union|unique|update|values|varchar|varying|view|when|where|with|work)\\b", Pattern.CASE_INSENSITIVE);
    }
}
