// Stand-in for the page framework, written from this project's calls: the font sizes of a Link.
package com.torberel.htmlb.enum_;

public enum LinkFontSize {
    SMALL
}
