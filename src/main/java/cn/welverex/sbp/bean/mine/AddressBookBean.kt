package cn.welverex.sbp.bean.mine

data class AddressBookBean(
    val avatar: String,
    val companyName: String,
    val organizations: List<Organization>,
    val ungroup: List<Ungroup>
)

// Wraps the whole address book in a single root organization named after the company
 fun AddressBookBean?.convertLevelData(): List<Organization> {
    return if (this==null){
        emptyList()
    }else{
        // The synthetic root uses Int.MAX_VALUE as its departmentId, and top-level organizations
        // become its children while ungrouped contacts become its contacts.
        listOf(Organization(this.organizations,this.ungroup,Int.MAX_VALUE,this.companyName,true))
    }
}

/**
 * Builds the same root as convertLevelData, but returns it bare, or null when the bean is null.
 */
fun AddressBookBean?.convertContactData(): Organization? {
    return if (this==null){
        null
    }else{
        Organization(this.organizations,this.ungroup,Int.MAX_VALUE,this.companyName,true)
    }
}
