/*
 * Holds one value of type E, set at construction and read back through getInfo.
 */
package melnevex.lib.v3.service.core.domain;

public class ObDomainSnapshot<E> {

	private E _info;

	public ObDomainSnapshot(E info) {
		_info = info;
	}

	public E getInfo() {
		return _info;
	}

}
