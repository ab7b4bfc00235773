/*
 * Supplies the C and C++ keyword set, followed by names from the C standard headers grouped by
 * header, so library calls such as printf or malloc are matched like keywords. Matching is
 * case-sensitive and bounded by word boundaries on both sides.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class CppPatterns extends GenericPatterns {

  @Override
  public Pattern keywordPattern() {
    // The trailing \b makes alternation order irrelevant: for "int32", "int" matches first but \b
    // fails before the digit "3", so the engine backtracks to the later "int32". The leading \b
    // keeps "printf" from matching inside "sprintf", while "std::printf" still matches because ":"
    // is not a word character. Names are matched without context, so a variable called time is
    // colored too.
    return Pattern.compile("\\b(" +
        "break|case|catch|class|const|__finally|__exception|__try|const_cast" +
        "|continue|private|public|protected|__declspec" +
        "|default|delete|deprecated|dllexport|dllimport|do|dynamic_cast" +
        "|else|enum|explicit|extern|if|for|friend|goto|inline" +
        "|mutable|naked|namespace|new|noinline|noreturn|nothrow" +
        "|register|reinterpret_cast|return|selectany" +
        "|int|char|int32|long|byte|sizeof|static|static_cast|struct|switch" +
        "|template|this|thread|throw|true|false|try|typedef|typeid|typename" +
        "|union|using|uuid|virtual|void|volatile|wchar_t|while" +

        // <assert.h>
        "|assert" +

        // <ctype.h>
        "|isalnum|isalpha|iscntrl|isdigit|isgraph|islower|isprint" +
        "|ispunct|isspace|isupper|isxdigit|tolower|toupper" +

        // <errno.h>
        "|errno" +

        // <locale.h>
        "|localeconv|setlocale" +

        // <math.h>
        "|acos|asin|atan|atan2|ceil|cos|cosh|exp|fabs|floor" +
        "|fmod|frexp|ldexp|log|log10|modf|pow|sin|sinh|sqrt|tan|tanh" +

        // <setjmp.h>
        "|jmp_buf|longjmp|setjmp" +

        // <signal.h>
        "|raise|signal|sig_atomic_t" +

        // <stdarg.h>
        "|va_arg|va_end|va_start" +

        // <stdio.h>
        "|clearerr|fclose|feof|ferror|fflush|fgetc|fgetpos|fgets|fopen" +
        "|fprintf|fputc|fputs|fread|freopen|fscanf|fseek|fsetpos|ftell|fwrite" +
        "|getc|getchar|gets|perror|printf|putc|putchar|puts|remove|rename" +
        "|rewind|scanf|setbuf|setvbuf|sprintf|sscanf|tmpfile|tmpnam|ungetc" +
        "|vfprintf|vprintf|vsprintf" +

        // <stdlib.h>
        "|abort|abs|atexit|atof|atoi|atol|bsearch|calloc|div|exit|free" +
        "|getenv|labs|ldiv|malloc|mblen|mbstowcs|mbtowc|qsort|rand|realloc" +
        "|srand|strtod|strtol|strtoul|system|wcstombs|wctomb" +

        // <string.h>
        "|memchr|memcmp|memcpy|memmove|memset" +
        "|strcat|strchr|strcmp|strcoll|strcpy|strcspn|strerror|strlen" +
        "|strncat|strncmp|strncpy|strpbrk|strrchr|strspn|strstr" +
        "|strtok|strxfrm" +

        // <time.h>
        "|asctime|clock|ctime|difftime|gmtime|localtime|mktime|strftime|time" +

        ")\\b");
  }
}
