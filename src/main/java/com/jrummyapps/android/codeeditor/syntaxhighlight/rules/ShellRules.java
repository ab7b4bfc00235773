/*
 * Builds shell-script patterns. It overrides comments, keywords, numbers, strings and braced
 * variables, and adds subshell, heredoc, operator, variable and shebang getters. Each getter
 * compiles a fresh Pattern, and HEREDOC_PATTERN holds the same regex as getHereDoc.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class ShellRules extends GenericPatterns
{
    private static final Pattern HEREDOC_PATTERN = Pattern.compile("<<([\r\n]|.)*");

    @Override
    public Pattern getComments()
    {
        // A '#' counts only at the start of input or after whitespace, so 'a#b' is not a comment.
        // The ': ' branch spans lines lazily up to the nearest closing single quote.
        return Pattern.compile("\\s#.*|\\s: '([\r\n]|.)*?'|^#.*");
    }

    @Override
    public Pattern getKeywords()
    {
        return Pattern.compile("\\b(ash|awk|base64|basename|bash|bc|blkid|break|bunzip2|busybox|bzcat|bzip2|cal|case|cat|cd|chat|chattr|chgrp|chmod|chown|chroot|chrt|cksum|clear|comm|continue|cp|crond|crontab|cut|date|dd|depmod|devmem|df|diff|dirname|dmesg|dnsd|dnsdomainname|do|done|dos2unix|du|echo|egrep|elif|else|endif|env|esac|exit|expand|export|expr|false|fgrep|fi|find|fold|for|free|fsck|ftpget|ftpput|function|fuser|getopt|getopts|getprop|grep|groups|gunzip|gzip|hd|head|hexdump|hostid|hostname|httpd|id|if|ifconfig|in|insmod|install|ionice|iostat|ip|ipaddr|kill|killall|less|ln|ls|lsmod|lsof|md5sum|mkdir|mke2fs|mkfifo|mknod|modprobe|more|mount|mv|nice|nslookup|pgrep|pidof|ping|pkill|pm|printenv|printf|ps|pwd|rdev|read|readlink|reboot|renice|reset|return|rev|rm|rmdir|rmmod|run-parts|sed|seq|setprop|sha1sum|sha256sum|shift|sleep|sort|split|stat|strings|sum|swapoff|swapon|sync|sysctl|tail|tar|tee|telnet|test|then|time|timeout|toolbox|top|touch|tr|true|tty|umount|uname|uniq|unix2dos|until|unzip|uptime|vconfig|wait|watch|wc|wget|which|while|whoami|whois|xargs|yes|zcat)\\b");
    }

    @Override
    public Pattern getNumbers()
    {
        return Pattern.compile("\\b(\\d*[.]?\\d+)\\b");
    }

    @Override
    public Pattern getStrings()
    {
        return Pattern.compile("\".*?\"|'.*?'");
    }

    @Override
    public Pattern getBracedVariables()
    {
        return Pattern.compile("\\$\\{\\S+?\\}");
    }

    public Pattern getSubshell()
    {
        // '$((1+2))' is taken by the second alternative before the third is tried. Every
        // alternative is lazy and stops at its first closing delimiter.
        return Pattern.compile("`((.[\r\n])|(.))*?`|\\$\\(\\(.*?\\)\\)|\\$\\(((.[\r\n])|(.))*?\\)");
    }

    public Pattern getHereDoc()
    {
        // Matches any character including line breaks, greedily, so a match runs from '<<' to the
        // end of the input.
        return Pattern.compile("<<([\r\n]|.)*");
    }

    public Pattern getOperators()
    {
        return Pattern.compile("~|!|@|%|\\^|&|\\*|\\(|\\)|\\[|\\]|\\?|/| /|<|>|\\||\\.|,|:|;|\\+|=|\\-|\\{|\\}");
    }

    public Pattern getVariable()
    {
        // Matches '$HOME' or '$1' but not '${HOME}', since '{' is outside the class;
        // getBracedVariables covers that form.
        return Pattern.compile("\\$[a-zA-Z0-9_]+");
    }

    public Pattern getShebang()
    {
        return Pattern.compile("#!/.*");
    }
}
