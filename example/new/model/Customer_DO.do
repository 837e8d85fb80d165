master entity Customer
attribute email
