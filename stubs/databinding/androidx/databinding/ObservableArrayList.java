/*
 * Stand-in for the androidx data-binding runtime (androidx.databinding:databinding-runtime), which
 * no registry serves here. An ArrayList that reports each change (inserted, removed or changed
 * ranges, or a whole-list change) to its callbacks.
 */
package androidx.databinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {
    private static final long serialVersionUID = 1L;

    private transient ListChangeRegistry mListeners;

    @Override
    public void addOnListChangedCallback(ObservableList.OnListChangedCallback listener) {
        synchronized (this) {
            if (mListeners == null) {
                mListeners = new ListChangeRegistry();
            }
        }
        mListeners.add(listener);
    }

    @Override
    public void removeOnListChangedCallback(ObservableList.OnListChangedCallback listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    @Override
    public boolean add(T item) {
        super.add(item);
        notifyInserted(size() - 1, 1);
        return true;
    }

    @Override
    public void add(int index, T item) {
        super.add(index, item);
        notifyInserted(index, 1);
    }

    @Override
    public boolean addAll(Collection<? extends T> items) {
        int start = size();
        boolean added = super.addAll(items);
        if (added) {
            notifyInserted(start, size() - start);
        }
        return added;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> items) {
        int before = size();
        boolean added = super.addAll(index, items);
        if (added) {
            notifyInserted(index, size() - before);
        }
        return added;
    }

    @Override
    public void clear() {
        int count = size();
        super.clear();
        if (count != 0) {
            notifyRemoved(0, count);
        }
    }

    @Override
    public T remove(int index) {
        T removed = super.remove(index);
        notifyRemoved(index, 1);
        return removed;
    }

    @Override
    public boolean remove(Object item) {
        int index = indexOf(item);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    public T set(int index, T item) {
        T previous = super.set(index, item);
        if (mListeners != null) {
            mListeners.notifyChanged(this, index, 1);
        }
        return previous;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
        if (toIndex > fromIndex) {
            notifyRemoved(fromIndex, toIndex - fromIndex);
        }
    }

    // Bulk changes that ArrayList does not make through the methods above: reported as a
    // change of the whole list.

    @Override
    public boolean removeAll(Collection<?> items) {
        // The androidx class does not override removeAll, retainAll, removeIf, replaceAll or sort;
        // the stub reports a change from any of them to the callbacks as a whole-list change
        // through onChanged.
        return notifyAllIf(super.removeAll(items));
    }

    @Override
    public boolean retainAll(Collection<?> items) {
        return notifyAllIf(super.retainAll(items));
    }

    @Override
    public boolean removeIf(Predicate<? super T> filter) {
        return notifyAllIf(super.removeIf(filter));
    }

    @Override
    public void replaceAll(UnaryOperator<T> operator) {
        super.replaceAll(operator);
        notifyAllIf(!isEmpty());
    }

    @Override
    public void sort(Comparator<? super T> comparator) {
        super.sort(comparator);
        notifyAllIf(size() > 1);
    }

    private boolean notifyAllIf(boolean changed) {
        if (changed && mListeners != null) {
            mListeners.notifyChanged(this);
        }
        return changed;
    }

    private void notifyInserted(int start, int count) {
        if (mListeners != null) {
            mListeners.notifyInserted(this, start, count);
        }
    }

    private void notifyRemoved(int start, int count) {
        if (mListeners != null) {
            mListeners.notifyRemoved(this, start, count);
        }
    }
}
