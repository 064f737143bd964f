package callback;

/**
 * 日历事件添加结果回调
 */
public interface CalendarCallback {
    void onCalendarAdded(Long eventId);
}
