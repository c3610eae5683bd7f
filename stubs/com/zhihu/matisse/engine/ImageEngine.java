/* Stand-in for the Matisse picker's image loader type (see com.zhihu.matisse.Matisse). */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
