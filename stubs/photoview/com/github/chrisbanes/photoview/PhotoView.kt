// Stand-in: replaces PhotoView 2 (com.github.chrisbanes.photoview, not served) with the served io.getstream photoview (a final class, so an alias).
package com.github.chrisbanes.photoview

typealias PhotoView = io.getstream.photoview.PhotoView
