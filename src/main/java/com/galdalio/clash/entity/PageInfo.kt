package com.galdalio.clash.entity

/** Paging state of a list loaded page by page: the next page to ask for, from 1. */
class PageInfo(val pageSize: Int = 10) {
    var page = 1
        private set

    val isFirstPage: Boolean get() = page == 1

    fun reset() {
        page = 1
    }

    fun nextPage() {
        page++
    }
}
