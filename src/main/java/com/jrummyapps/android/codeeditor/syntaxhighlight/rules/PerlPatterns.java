/*
 * Supplies Perl keywords: built-in functions first, then control and declaration words such as my,
 * sub and foreach, all as one case-sensitive alternation between word boundaries. Nothing checks
 * context, so names inside strings or comments match too.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class PerlPatterns extends GenericPatterns {

  @Override
  public Pattern keywordPattern() {
    // For "printf", "print" matches first, \b fails before "f", and the engine backtracks to the
    // later "printf"; in "printer" both fail. A sigil is not a word character, so the boundary
    // after "$", "@" or "%" holds, and a variable such as $length or @keys has its name matched as
    // a keyword.
    return Pattern.compile("\\b(" +
        "abs|accept|alarm|atan2" +
        "|bind|binmode|chdir|chmod|chomp|chop|chown|chr|chroot|close|closedir|connect|cos|crypt" +
        "|defined|delete|each|endgrent|endhostent|endnetent|endprotoent|endpwent|endservent|eof|exec|exists|exp|fcntl|fileno|flock|fork|format|formline" +
        "|getc|getgrent|getgrgid|getgrnam|gethostbyaddr|gethostbyname|gethostent|getlogin|getnetbyaddr|getnetbyname|getnetent|getpeername|getpgrp|getppid|getpriority" +
        "|getprotobyname|getprotobynumber|getprotoent" +
        "|getpwent|getpwnam|getpwuid|getservbyname|getservbyport|getservent|getsockname|getsockopt|glob|gmtime|grep" +
        "|hex|index|int|ioctl|join" +
        "|keys|kill|lc|lcfirst|length|link|listen|localtime|lock|log|lstat" +
        "|map|mkdir|msgctl|msgget|msgrcv|msgsnd|oct|open|opendir|ord|pack|pipe|pop|pos|print|printf|prototype|push" +
        "|quotemeta|rand|read|readdir|readline|readlink|readpipe|recv|rename|reset|reverse|rewinddir|rindex|rmdir" +
        "|scalar|seek|seekdir|select|semctl|semget|semop|send|setgrent|sethostent|setnetent|setpgrp|setpriority|setprotoent|setpwent|setservent|setsockopt" +
        "|shift|shmctl|shmget|shmread|shmwrite|shutdown|sin|sleep|socket|socketpair|sort|splice|split|sprintf|sqrt|srand|stat|study|substr|symlink|syscall" +
        "|sysopen|sysread|sysseek|system|syswrite" +
        "|tell|telldir|time|times|tr|truncate" +
        "|uc|ucfirst|umask|undef|unlink|unpack|unshift|utime" +
        "|values|vec" +
        "|wait|waitpid|warn|write" +
        "|bless|caller" +
        "|continue" +
        "|dbmclose|dbmopen|die|do|dump" +
        "|else|elsif|eval|exit" +
        "|for|foreach|goto" +
        "|if|import|last|local" +
        "|my" +
        "|next|no" +
        "|our" +
        "|package|redo|ref|require|return" +
        "|sub" +
        "|tie|tied|unless|untie|until|use" +
        "|wantarray|while" +
        ")\\b");
  }
}
