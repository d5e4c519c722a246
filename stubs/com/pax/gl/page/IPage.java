// Stand-in for a PAX printable page: nothing calls its members here.
package com.pax.gl.page;

public interface IPage {
}
