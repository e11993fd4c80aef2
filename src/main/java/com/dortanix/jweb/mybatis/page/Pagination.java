/*
 * Page request that MyBatis can take as RowBounds and that later holds the paginator of the
 * query's result. Before setPaginator, page, limit and offset report the requested values. After
 * it, they and the count, slider and navigation getters read the paginator. page() and nullPage()
 * give unbounded bounds for queries that are not paged.
 */
package com.dortanix.jweb.mybatis.page;

import com.github.miemiedev.mybatis.paginator.domain.PageBounds;
import com.github.miemiedev.mybatis.paginator.domain.Paginator;

import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分页
 */
public class Pagination extends PageBounds {
    private static final long serialVersionUID = 15235681L;
    private static final Logger logger = LoggerFactory.getLogger(Pagination.class);

    private String id = "";

    /**
     * Its zero limit marks that no result has arrived yet for the getters below. Until a paginator
     * is set, the total and navigation getters read this empty one.
     */
    private Paginator paginator = new Paginator(0, 0, 0);

    private String sort = null;

    private boolean desc = false;

    /**
     * The default is page 0 with 10 rows per page.
     */
    public Pagination() {
        this(10);
    }

    public Pagination(int limit) {
        this(0, limit);
    }

    public Pagination(int page, int limit) {
        this.page = page;
        this.limit = limit;
        // As PageBounds(page, limit) does: the interceptor then counts the rows and returns a
        // PageList whose paginator can be set here.
        this.containsTotalCount = true;
    }

    //返回不分页的RowBounds
    public static RowBounds nullPage(){
        return new RowBounds(0,Integer.MAX_VALUE);
    }

    /**
     * A page of -1 or lower asks for all rows, offset 0 with limit Integer.MAX_VALUE, as nullPage
     * gives. Otherwise this object itself is the bounds.
     */
    public RowBounds page() {
        if (this.page <= -1) {
            return new RowBounds(0, Integer.MAX_VALUE);
        }
        return this;
    }

    /**
     * Once a paginator with a non-zero limit is set, it overrides the requested page and limit.
     */
    public void setPaginator(Paginator paginator) {
        this.paginator = paginator;
    }

    public Paginator getPaginator() {
        return this.paginator;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isDesc() {
        return this.desc;
    }

    public void setDesc(boolean desc) {
        this.desc = desc;
    }

    public String getSort() {
        return this.sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * Until a query's paginator is set (the empty one has limit 0), page, limit and offset are the
     * requested ones, which MyBatis pages by when it takes this as RowBounds.
     */
    @Override
    public int getPage() {
        return this.paginator.getLimit() == 0 ? this.page : this.paginator.getPage();
    }

    @Override
    public int getLimit() {
        return this.paginator.getLimit() == 0 ? this.limit : this.paginator.getLimit();
    }

    public int getTotalCount() {
        return this.paginator.getTotalCount();
    }

    public boolean isFirstPage() {
        return this.paginator.isFirstPage();
    }

    public boolean isLastPage() {
        return this.paginator.isLastPage();
    }

    public int getPrePage() {
        return this.paginator.getPrePage();
    }

    public int getNextPage() {
        return this.paginator.getNextPage();
    }

    public boolean isDisabledPage(int page) {
        return this.paginator.isDisabledPage(page);
    }

    public boolean isHasPrePage() {
        return this.paginator.isHasPrePage();
    }

    public boolean isHasNextPage() {
        return this.paginator.isHasNextPage();
    }

    public int getStartRow() {
        return this.paginator.getStartRow();
    }

    public int getEndRow() {
        return this.paginator.getEndRow();
    }

    /**
     * Follows the same rule as getPage: the parent's offset from the requested values, or the
     * paginator's offset once one is set. A set paginator with limit 20 answers from itself even
     * if 10 was requested.
     */
    public int getOffset() {
        return this.paginator.getLimit() == 0 ? super.getOffset() : this.paginator.getOffset();
    }

    public int getTotalPages() {
        return this.paginator.getTotalPages();
    }

    public Integer[] getSlider() {
        return this.paginator.getSlider();
    }

    public Integer[] slider(int slidersCount) {
        return this.paginator.slider(slidersCount);
    }

    /**
     * Prints the requested page and limit fields directly, not the paginator's, beside the
     * paginator's totals.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("Pagination(");
        sb.append("page: " + this.page + "/" + getTotalPages());
        sb.append(", row: " + getTotalCount());
        sb.append(", per: " + this.limit + ")");
        return sb.toString();
    }
}
